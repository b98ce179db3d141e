/*
 * Extends the generic smart device detail screen for heating devices: it adds a mode radio group,
 * lock check boxes and a quick settings entry. On setup the device's current mode string is turned
 * into a number to preselect a radio button. A later user selection copies that mode's stored
 * temperature into the setting, sends the matching mode code, redraws the control and degree
 * label, and records an analytics event. The mode codes used when reading ("00", "01", "03", "04")
 * are the same ones sent back in onCheckedChanged.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

public class HeatSmartDeviceDetailActivity extends SmartDeviceDetailActivity implements
		android.widget.RadioGroup.OnCheckedChangeListener {

	protected View mQuickSettingsView;
	protected View mEnergyView;
	
	protected RadioGroup mModeGroup;
	protected RadioButton mJienengModeButton;
	protected RadioButton mFitableModeButton;
	protected RadioButton mOutsideModeButton;
	protected RadioButton mProgramModeButton;
	
	protected CheckBox mChildLockButton;
	protected CheckBox mDeviceLockButton;
	
	@Override
	protected void onInit() {
		super.onInit();

		// Called after super.onInit, so this layout replaces whatever the parent set.
		setContentView(R.layout.activity_smartdevice_detail_heat);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();

		mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
		mJienengModeButton = (RadioButton) findViewById(R.id.jieneng);
		mFitableModeButton = (RadioButton) findViewById(R.id.fitable);
		mOutsideModeButton = (RadioButton) findViewById(R.id.outside);
		mProgramModeButton = (RadioButton) findViewById(R.id.program);
		
		mChildLockButton = (CheckBox) findViewById(R.id.child_lock);
		mDeviceLockButton = (CheckBox) findViewById(R.id.device_on);
		
		mQuickSettingsView = findViewById(R.id.quick_item);
		mQuickSettingsView.setOnClickListener(this);
		
		mEnergyView = findViewById(R.id.active_power_item);
		mEnergyView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The parent handles its own click ids first; this switch only adds quick_item.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.quick_item: 
			Bundle bundle = new Bundle();
			// The quick settings screen receives the device's mac and slave id as "mac" and
			// "slaveMac".
			bundle.putString("mac", mDevice.getDeviceEntity().getMac());
			bundle.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
			launch(this, QuickSettingsActivity.class, bundle);
			mDrawerLayout.closeDrawer(Gravity.END);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		// The cast assumes mDevice was created as a HeatDevice for this screen.
		HeatDevice heatSmartDevice = (HeatDevice) mDevice;
		String mode = heatSmartDevice.getMode();
		
		long modeValue = HexHelper.HexConverDec(mode);
		// The cases are integer literals 0, 1, 3 and 4; any other value, including 2, checks no
		// button and leaves the group as laid out.
		switch ((int) modeValue) {
		case 00:
			mModeGroup.check(R.id.fitable);
			break;
		case 01:
			mModeGroup.check(R.id.jieneng);
			break;
		case 03:
			mModeGroup.check(R.id.outside);
			break;
		case 04:
			mModeGroup.check(R.id.program);
			break;
		}
		
		// Registered only after the initial check, so preselecting the stored mode does not fire
		// onCheckedChanged and resend it to the device.
		mModeGroup.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		HeatDevice heatSmartDevice = (HeatDevice) mDevice;
		
		switch (checkedId) {
		case R.id.jieneng: {
			// The temperature is set before changeMode so the setting already matches the new mode
			// when the mode code is sent.
			mDevice.setTptSetting(heatSmartDevice.getSaveEnergyModeTpt());
			mDevice.changeMode("01");
		}
			break;
		case R.id.fitable: {
			mDevice.setTptSetting(heatSmartDevice.getComfortableModeTpt());
			mDevice.changeMode("00");
		}
			break;
		case R.id.outside: {
			mDevice.setTptSetting(heatSmartDevice.getOutsideModeTpt());
			mDevice.changeMode("03");
		}
			break;
		case R.id.program: {
			mDevice.setTptSetting(heatSmartDevice.getProgramModeTpt());
			mDevice.changeMode("04");
		}
			break;
		}
		
		// Runs for every checked id, so an unknown id still redraws and logs without changing
		// mode.
		controlView.initData(mDevice);
		mDegreeTv.setText(mDevice.getTptSetting() + "");
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device", mDevice.getDeviceEntity().getPrdtype());
		// The event carries only the device's product type.
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventChangeMode, map);
		
		notifySmartDeviceDataChanged();
	}
}
