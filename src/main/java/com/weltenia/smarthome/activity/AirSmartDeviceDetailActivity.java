/*
 * Shows and edits an air unit's mode and fan speed through AirDevice. onInitViews maps the
 * device's mode and current wind speed codes onto two RadioGroups before attaching their
 * listeners. Speed choices go through setCurWindSpeed and commit, while mode choices go through
 * mDevice.changeMode instead of a setter. Each mode change also records an EventChangeMode event
 * and calls notifySmartDeviceDataChanged, and clicking program_item opens WebViewActivity on a
 * chart page.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirDevice;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

public class AirSmartDeviceDetailActivity extends SmartDeviceDetailActivity
		implements RadioGroup.OnCheckedChangeListener {

	protected RadioGroup mModeGroup;
	protected RadioButton mColdModeButton;
	protected RadioButton mHotModeButton;
	protected RadioButton mWindModeButton;
	protected RadioButton mAutoModeButton;
	protected RadioGroup mSpeedGroupView;

	protected View mEnergyView;
	protected View mQuickSettingsView;

	@Override
	protected void onInit() {
		super.onInit();
		// findViewById in onFindViews can only resolve the ids looked up there once this layout
		// has been set.
		setContentView(R.layout.activity_smartdevice_detail_air);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mModeGroup = (RadioGroup) findViewById(R.id.modes_group);

		mColdModeButton = (RadioButton) findViewById(R.id.cold);
		mHotModeButton = (RadioButton) findViewById(R.id.hot);
		mWindModeButton = (RadioButton) findViewById(R.id.wind);
		mAutoModeButton = (RadioButton) findViewById(R.id.auto);

		mEnergyView = findViewById(R.id.active_power_item);
		mEnergyView.setOnClickListener(this);

		mQuickSettingsView = findViewById(R.id.program_item);
		mQuickSettingsView.setOnClickListener(this);

		mSpeedGroupView = (RadioGroup) findViewById(R.id.speed_group);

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

		final AirDevice airSmartDevice = (AirDevice) mDevice;

		// 模式
		String mode = airSmartDevice.getMode();
		// A null mode is accepted here and leaves the group unchecked, as FF does. The mapping is
		// wind 0, cold 1, hot 2 and auto 3.
		if (mode != null && !mode.equals("FF")) {
			switch (Integer.parseInt(mode)) {
				case 0:
					mModeGroup.check(R.id.wind);
					break;
				case 1:
					mModeGroup.check(R.id.cold);
					break;
				case 2:
					mModeGroup.check(R.id.hot);
					break;
				case 3:
					mModeGroup.check(R.id.auto);
					break;
			}
		}

		// The listener is set after the restored check, so restoring the mode sends nothing to
		// the device.
		mModeGroup.setOnCheckedChangeListener(this);

		// 风速
		String curSpeed = airSmartDevice.getCurWindSpeed();
		if (curSpeed != null && !curSpeed.equals("FF")) {

			// Speed is read from getCurWindSpeed; "03" parses to 3 and indexes ids to check
			// strong_wind.
			int speed = Integer.parseInt(curSpeed);
			int[] ids = new int[] { R.id.auto_wind, R.id.weak_wind,
					R.id.mid_wind, R.id.strong_wind };

			mSpeedGroupView.check(ids[speed]);

		}

		mSpeedGroupView
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// Each written code equals its button's index in ids, so weak writes "01",
						// which is read back as index 1.
						switch (checkedId) {
							case R.id.weak_wind:
								airSmartDevice.setCurWindSpeed("01");
								mDevice.commit(null);
								break;
							case R.id.mid_wind:
								airSmartDevice.setCurWindSpeed("02");
								mDevice.commit(null);
								break;
							case R.id.strong_wind:
								airSmartDevice.setCurWindSpeed("03");
								mDevice.commit(null);
								break;
							case R.id.auto_wind:
								airSmartDevice.setCurWindSpeed("00");
								mDevice.commit(null);
								break;
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// changeMode takes the code directly, so no separate commit follows it, unlike the speed
		// handler.
		switch (checkedId) {
			case R.id.cold:
				mDevice.changeMode("01");
				break;
			case R.id.hot:
				mDevice.changeMode("02");
				break;
			case R.id.wind:
				mDevice.changeMode("00");
				break;
			case R.id.auto:
				mDevice.changeMode("03");
				break;
		}

		// The event is recorded for every check change, even one whose id no case matches.
		HashMap<String,String> params = new HashMap<>();
		params.put("device", mDevice.getDeviceEntity().getPrdtype());
		UmengUtil.Event(this,UmengUtil.UmengEventId.EventChangeMode,params);

		notifySmartDeviceDataChanged();
	}

}
