/*
 * Shows and edits only the mode of an air unit through AirOsdDevice. onInitViews maps the device's
 * decimal mode code onto modes_group and then attaches this activity as its listener. A user's
 * choice writes the mode code, commits it and re-initialises controlView from mDevice before
 * notifySmartDeviceDataChanged runs. Clicking program_item opens WebViewActivity on a chart page
 * and records an EventProgram event.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

public class AirOSDSmartDeviceDetailActivity extends
		SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {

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
		setContentView(R.layout.activity_smartdevice_detail_air_osd);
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

		AirOsdDevice airSmartDevice = (AirOsdDevice) mDevice;

		// 模式
		String mode = airSmartDevice.getMode();
		// FF is skipped before Integer.parseInt, which would throw on it. The mapping is wind 0,
		// cold 1, hot 2 and auto 3, and other numbers leave the group unchecked.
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

		// The listener is set after the restored check, so restoring the mode does not commit it
		// or re-initialise controlView.
		mModeGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AirOsdDevice device = (AirOsdDevice) mDevice;
		switch (checkedId) {
			// Each case writes the inverse of the restore mapping; for example, cold writes "01",
			// which is read back as 1.
			case R.id.cold:
				device.setMode("01");
				device.commit(null);
				// controlView is re-initialised after the commit, so it is rebuilt from the device
				// once the mode has changed.
				controlView.initData(mDevice);
				break;
			case R.id.hot:
				device.setMode("02");
				device.commit(null);
				controlView.initData(mDevice);
				break;
			case R.id.wind:
				device.setMode("00");
				device.commit(null);
				controlView.initData(mDevice);
				break;
			case R.id.auto:
				device.setMode("03");
				device.commit(null);
				controlView.initData(mDevice);
				break;
		}

		// Runs for every check change, even when the id matches no case and controlView is left as
		// it is.
		notifySmartDeviceDataChanged();
	}

}
