/*
 * Lets the user set three preset temperatures of a HeatDevice (energy-saving, comfortable and
 * outside modes) with seek bars, and opens a web page for custom programming. onInit looks up the
 * device from the "mac" and "slaveMac" intent extras before onFindViews reads its current presets.
 * From then on, every listener shares the device field. Each bar maps progress 0–100 linearly onto
 * MIN_TEMP..MAX_TEMP; dragging only updates the label, and the device is written and committed
 * once the finger lifts. The programming row builds a chart URL from the device's equipment id and
 * min/max settings, hands it to WebViewActivity and records an analytics event.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

public class QuickSettingsActivity  extends BaseActivity implements View.OnClickListener{
	protected String mDeviceMac;
	protected String mSlaveMac;	
	protected HeatDevice device;
	private ActionBar mActionBar;
	private View mProgramView;
	
	/**
	 * Lower and upper ends of the slider range in degrees; every progress/degree conversion in
	 * this class divides by their difference, 30.
	 */
	private int MIN_TEMP = 5;
	private int MAX_TEMP = 35;
	
	private TextView tvSavingTpt;
	private SeekBar sbSaving;
	private TextView tvComfortableTpt;
	private SeekBar sbComfortable;
	private TextView tvOutTpt;
	private SeekBar sbOut;

	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_quick_settings);
		
		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		// The lookup key is both MAC strings with dashes stripped and joined, so both extras must
		// be present; a missing one makes replace throw before the lookup runs.
		String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
		
		device = (HeatDevice) DeviceManager.getSmartDevice(deviceKey);
		// An unknown key shows a "device not found" toast and closes the screen.
		if (device == null) {
			toast("设备未找到");
			finish();
		}
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("快捷模式设置");
		
		mProgramView = findViewById(R.id.layout_custom_settings);
		mProgramView.setOnClickListener(this);
		
		tvSavingTpt = (TextView) findViewById(R.id.tvSavingTpt);
		sbSaving = (SeekBar) findViewById(R.id.sbSaving);
		// Degree-to-progress runs in integer arithmetic before the float cast, so the fraction is
		// already dropped: 20 degrees gives (20-5)*100/30 = 50, and 21 gives 1600/30 = 53.
		float progressSaveing = ((int)device.getSaveEnergyModeTpt() - MIN_TEMP )*100 / (MAX_TEMP - MIN_TEMP);
		sbSaving.setProgress((int)progressSaveing);
		sbSaving.setMax(100);
		tvSavingTpt.setText(String.valueOf((int)device.getSaveEnergyModeTpt()));
		
		sbSaving.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress-to-degree also truncates: progress 53 gives 5 + 53*30/100 = 5 + 15 =
				// 20. Writing and committing here rather than in onProgressChanged sends one
				// update per drag instead of one per step.
				int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
				device.setSaveEnergyModeTpt(degree);
				device.commit(null);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Uses the same formula as onStopTrackingTouch, so the label always shows the
				// value that will be committed on release.
				int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;
				tvSavingTpt.setText(String.valueOf(degree));
			}
		});
		
		tvComfortableTpt = (TextView) findViewById(R.id.tvComfortableTpt);
		sbComfortable = (SeekBar) findViewById(R.id.sbComfortable);
		// Same degree-to-progress mapping as the saving bar, applied to the comfortable-mode
		// preset.
		float progressComfit = ((int)device.getComfortableModeTpt() - MIN_TEMP )*100 / (MAX_TEMP - MIN_TEMP);
		sbComfortable.setProgress((int)progressComfit);
		sbComfortable.setMax(100);
		tvComfortableTpt.setText(String.valueOf((int)device.getComfortableModeTpt()));
				
		sbComfortable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
						device.setComfortableModeTpt(degree);
						device.commit(null);
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;
						tvComfortableTpt.setText(String.valueOf(degree));
					}
				});
		
		tvOutTpt = (TextView) findViewById(R.id.tvOutTpt);
		sbOut = (SeekBar) findViewById(R.id.sbOut);
		// Same mapping again, for the outside-mode preset.
		float progressOutdoor = ((int)device.getOutsideModeTpt() - MIN_TEMP )*100 / (MAX_TEMP - MIN_TEMP);
		sbOut.setProgress((int)progressOutdoor);
		sbOut.setMax(100);
		tvOutTpt.setText(String.valueOf((int)device.getOutsideModeTpt()));
						
		sbOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
								device.setOutsideModeTpt(degree);
								device.commit(null);
							}
							
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								
							}
							
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;
								tvOutTpt.setText(String.valueOf(degree));
							}
						});
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_custom_settings:{
			// The chart page receives the device's equipment id and its min and max temperature
			// settings as query parameters.
			String url = "http://api.vendor.example/chart.jsp?id=" + device.getDeviceEntity().getEquipmentid();
			url += "&min=" + device.getMinTptSetting() + "&max=" + device.getMaxTptSetting();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", "编程");
			bundle.putBoolean("vertScreen", false);
			launch(this, WebViewActivity.class, bundle);
			
			//记录事件
			HashMap<String, String> mAttrs = new HashMap<String, String>();
			// Tags the programming event with the device's product type.
			mAttrs.put("device", device.getDeviceEntity().getPrdtype());
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventProgram, mAttrs);
			}break;

		default:
			break;
		}
		
	}
}
