/*
 * Shows and edits an air unit's mode and fan speed through AirMediaDevice. onInitViews turns the
 * device's decimal codes into checks on two RadioGroups and only then attaches their listeners, so
 * restoring the state does not commit. A user selection writes the matching code with setMode or
 * setWindSpeed and calls commit, and mode changes also call notifySmartDeviceDataChanged. Clicking
 * program_item opens WebViewActivity on a chart page and records an EventProgram event.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

public class AirMediaSmartDeviceDetailActivity extends
		SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {

	protected RadioGroup mModeGroup;
	protected RadioButton mColdModeButton;
	protected RadioButton mHotModeButton;
	protected RadioButton mWindModeButton;
	protected RadioButton mAutoModeButton;

	protected View mEnergyView;
	protected View mQuickSettingsView;

	protected RadioGroup mSpeedGroupView;

	@Override
	protected void onInit() {
		super.onInit();
		// findViewById in onFindViews can only resolve the ids looked up there once this layout
		// has been set.
		setContentView(R.layout.activity_smartdevice_detail_air_media);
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
				// Records the event with the product type as the device parameter, after the page
				// has been launched.
				UmengUtil.Event(this,UmengUtil.UmengEventId.EventProgram,params);

				mDrawerLayout.closeDrawer(Gravity.END);

				break;
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		final AirMediaDevice airSmartDevice = (AirMediaDevice) mDevice;

		// 模式
		String mode = airSmartDevice.getMode();
		// Logs the raw code before FF is filtered, so codes that no case matches still show up in
		// the log.
		Log4j.w("空调设备当前模式为 " + mode);
		// Codes here map wind 0, cold 1, hot 2 and auto 3, so cold and hot are the reverse of the
		// AirKing mapping; "01" checks cold.
		if (!mode.equals("FF")) {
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

		mModeGroup.setOnCheckedChangeListener(this);

		// 风速
		String curSpeed = airSmartDevice.getWindSpeed();
		if (curSpeed != null && !curSpeed.equals("FF")) {

			// The parsed speed indexes ids directly: "02" gives 2 and checks mid_wind, and "00"
			// checks auto_wind.
			int speed = Integer.parseInt(curSpeed);
			int[] ids = new int[] { R.id.auto_wind, R.id.weak_wind,
					R.id.mid_wind, R.id.strong_wind };

			mSpeedGroupView.check(ids[speed]);

		}

		mSpeedGroupView
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// Each written code equals its button's index in ids, so a value that is
						// read back checks the same button.
						switch (checkedId) {
							case R.id.weak_wind:
								airSmartDevice.setWindSpeed("01");
								mDevice.commit(null);
								break;
							case R.id.mid_wind:
								airSmartDevice.setWindSpeed("02");
								mDevice.commit(null);
								break;
							case R.id.strong_wind:
								airSmartDevice.setWindSpeed("03");
								mDevice.commit(null);
								break;
							case R.id.auto_wind:
								airSmartDevice.setWindSpeed("00");
								mDevice.commit(null);
								break;
						}
					}
				});

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		AirMediaDevice airSmartDevice = (AirMediaDevice) mDevice;

		// Writes the inverse of the restore mapping; for example, hot writes "02", which is read
		// back as 2.
		switch (checkedId) {
			case R.id.cold:
				airSmartDevice.setMode("01");
				airSmartDevice.commit(null);
				break;
			case R.id.hot:
				airSmartDevice.setMode("02");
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
		}

		notifySmartDeviceDataChanged();
	}

}
