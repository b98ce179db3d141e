/*
 * Shows and edits an air unit's mode, fan speed and wind switch through AirKingDevice. The
 * device's string codes are copied into a mode RadioGroup, a two-button speed RadioGroup and a
 * CheckBox, each before its listener is attached, so restoring the state commits nothing. After
 * that, each user change writes a two-digit code back with a setter and calls commit. Clicking
 * program_item opens WebViewActivity on a chart page built from device values and records an
 * EventProgram event.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirKingDevice;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

/**
 * Acts as the listener for the mode group itself, while the speed group and the wind CheckBox use
 * anonymous listeners.
 */
public class AirKingSmartDeviceDetailActivity extends SmartDeviceDetailActivity
		implements RadioGroup.OnCheckedChangeListener {

	protected RadioGroup mModeGroup;
	protected RadioButton mColdModeButton;
	protected RadioButton mHotModeButton;
	protected RadioButton mWindModeButton;
	protected RadioButton mAutoModeButton;
	protected RadioButton mWetModeButton;

	protected View mEnergyView;
	protected View mQuickSettingsView;

	protected RadioGroup mSpeedGroupView;
	protected CheckBox mSmoothWindView;

	@Override
	protected void onInit() {
		super.onInit();
		// findViewById in onFindViews can only resolve the ids looked up there once this layout
		// has been set.
		setContentView(R.layout.activity_smartdevice_detail_air_king);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
		mColdModeButton = (RadioButton) findViewById(R.id.cold);
		mHotModeButton = (RadioButton) findViewById(R.id.hot);
		mWindModeButton = (RadioButton) findViewById(R.id.wind);
		mAutoModeButton = (RadioButton) findViewById(R.id.auto);
		mWetModeButton = (RadioButton) findViewById(R.id.wet);

		mEnergyView = findViewById(R.id.active_power_item);
		mEnergyView.setOnClickListener(this);

		mQuickSettingsView = findViewById(R.id.program_item);
		mQuickSettingsView.setOnClickListener(this);

		mSpeedGroupView = (RadioGroup) findViewById(R.id.speed_group);

		mSmoothWindView = (CheckBox) findViewById(R.id.smooth_wind);
		// Casts mDevice, so mDevice must already hold an AirKingDevice when views are found; the
		// final local is what the CheckBox listener captures.
		final AirKingDevice airSmartDevice = (AirKingDevice) mDevice;
		// Only the exact code "01" ticks the box; any other value, such as "00", leaves it
		// unchecked. The state is set before the listener is attached, so it triggers no commit.
		if (airSmartDevice.getWindSwitch().equals("01"))
			mSmoothWindView.setChecked(true);
		else
			mSmoothWindView.setChecked(false);

		mSmoothWindView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
												 boolean check) {
						// Writes back the same two codes the restore step reads: ticked gives "01"
						// and unticked gives "00".
						airSmartDevice.setWindSwitch(check ? "01" : "00");
						airSmartDevice.commit(null);
					}
				});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only program_item is handled here; for any other id only super.onClick has run.
		switch (v.getId()) {
			case R.id.program_item:

				// Example: equipment id 12, min 16 and max 30 give a query of id=12&min=16&max=30.
				String url = "http://api.smarthome.example/chart.jsp?id="
						+ mDevice.getDeviceEntity().getEquipmentid()
						+ "&min="
						+ mDevice.getMinTptSetting()
						+ "&max="
						+ mDevice.getMaxTptSetting();

				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", "编程");
				bundle.putBoolean("vertScreen", false);
				// WebViewActivity receives the page through the url, title and vertScreen keys put
				// into the bundle above.
				launch(this, WebViewActivity.class, bundle);

				HashMap<String,String> params = new HashMap<>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(this,UmengUtil.UmengEventId.EventProgram,params);

				mDrawerLayout.closeDrawer(Gravity.END);

				break;
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		AirKingDevice airSmartDevice = (AirKingDevice) mDevice;

		// 模式
		String mode = airSmartDevice.getMode();
		// FF is filtered out before parsing because Integer.parseInt throws on it. Codes map wind
		// 0, hot 1, cold 2, auto 3 and wet 7, so "07" parses to 7 and checks wet; any other number
		// checks nothing.
		if (!mode.equals("FF")) {
			switch (Integer.parseInt(mode)) {
				case 0:
					mModeGroup.check(R.id.wind);
					break;
				case 1:
					mModeGroup.check(R.id.hot);
					break;
				case 2:
					mModeGroup.check(R.id.cold);
					break;
				case 3:
					mModeGroup.check(R.id.auto);
					break;
				case 7:
					mModeGroup.check(R.id.wet);
					break;
			}
		}

		mModeGroup.setOnCheckedChangeListener(this);

		// 风速
		String curSpeed = airSmartDevice.getWindSpeed();
		if (curSpeed != null && !curSpeed.equals("FF")) {
			// Two buttons cover the whole range: "03" parses to 3 and checks weak_wind, while "05"
			// or anything higher checks strong_wind.
			if (Integer.parseInt(curSpeed) < 5) {
				mSpeedGroupView.check(R.id.weak_wind);
			} else {
				mSpeedGroupView.check(R.id.strong_wind);
			}
		}

		mSpeedGroupView
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						switch (checkedId) {
							case R.id.weak_wind:
								// Weak writes "01" and strong writes "05", which fall on the same
								// sides of the threshold of 5 when they are read back.
								airSmartDevice.setWindSpeed("01");
								mDevice.commit(null);
								break;
							case R.id.strong_wind:
								airSmartDevice.setWindSpeed("05");
								mDevice.commit(null);
								break;

						}
					}
				});
	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		AirKingDevice airSmartDevice = (AirKingDevice) mDevice;

		// Each case is the inverse of the restore mapping; for example, cold writes "02", which
		// onInitViews reads back as 2 and checks cold.
		switch (checkedId) {
			case R.id.cold:
				airSmartDevice.setMode("02");
				airSmartDevice.commit(null);
				break;
			case R.id.hot:
				airSmartDevice.setMode("01");
				airSmartDevice.commit(null);
				break;
			case R.id.wind:
				airSmartDevice.setMode("00");
				airSmartDevice.commit(null);
				break;
			case R.id.auto:
				airSmartDevice.setMode("03");
				airSmartDevice.commit(null);
				break;
			case R.id.wet:
				airSmartDevice.setMode("07");
				airSmartDevice.commit(null);
		}

		// Runs after every check change, including ids that match no case.
		notifySmartDeviceDataChanged();
	}

}
