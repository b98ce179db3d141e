/*
 * Shows a power distributer's auto-control mode, current power and overload power, and links to
 * the associated-device list and the advanced settings. Mode 0xFF means auto-control is off: the
 * checkbox is unchecked and the close description is shown. Modes 0, 1 and 2 map to the three
 * radio buttons, and each mode change is set on the shared device object and committed. A receiver
 * for "smartdevice.data.change" is registered in onInit and unregistered in onDestroy; it rereads
 * mode and power and redraws the toggle views. Checkbox toggles also send a
 * "smartdevice.status.change" broadcast.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.youshang.R;

public class PowerDistDetailActivity extends BaseActivity implements View.OnClickListener {
	protected String mDeviceMac, mSlaveMac;
	protected DrawerLayout mDrawerLayout;

	protected PowerDistributer mDevice;
	protected CheckBox mDeviceOnOffView;
	protected RadioGroup mModeGroupView;

	protected View mCloseDescView, mModeSelectView;
	protected TextView mToggleDescTv, mModeDescTv;
	protected TextView mCntView;
	protected View mLeftDrawer;

	private View mBackView;
	private ImageView mSlideMenu;
	protected TextView mPowerView, mMaxPayloadView;
	private SmartDeviceDataChangeReceiver mReceiver;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_smartdevice_detail_power);

		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		String fullMac = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");

		mDevice = (PowerDistributer) DeviceManager.getSmartDevice(fullMac);
		mReceiver = new SmartDeviceDataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		// Paired with unregisterReceiver in onDestroy; the receiver updates views, so it relies on
		// onFindViews having assigned them.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mBackView = findViewById(R.id.back_action);
		mBackView.setOnClickListener(this);

		mSlideMenu = (ImageView) findViewById(R.id.slide_action);
		mSlideMenu.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("功率分配器");

		mDeviceOnOffView = (CheckBox) findViewById(R.id.device_on);
		// Set before the listener is attached, so the initial state neither commits nor
		// broadcasts.
		mDeviceOnOffView.setChecked(mDevice.getMode() != 0xFF);
		mDeviceOnOffView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// mModeGroupView is assigned further down, but this listener only runs later,
					// when it is set. A user tap (mode still 0xFF) commits the last checked radio;
					// a mode the device reported is kept. If no radio is checked, the id is -1 and
					// onRadioChecked does nothing.
					int currentCheckedId = mModeGroupView.getCheckedRadioButtonId();
					if (mDevice.getMode() == 0xFF) onRadioChecked(currentCheckedId);
					mCloseDescView.setVisibility(View.GONE);
					mModeSelectView.setVisibility(View.VISIBLE);
					mToggleDescTv.setText(getString(R.string.power_auto_config_enable));

					if (mDevice.getMode() == 0x00) {
						mModeGroupView.check(R.id.power_t_first);
						mModeDescTv.setText(getString(R.string.power_desc_t));
					} else if (mDevice.getMode() == 0x01) {
						mModeGroupView.check(R.id.power_p_first);
						mModeDescTv.setText(getString(R.string.power_desc_p));
					} else {
						mModeGroupView.check(R.id.power_s_first);
						mModeDescTv.setText(getString(R.string.power_desc_s));
					}
				} else {
					// Turning auto-control off writes 0xFF and commits it without a result
					// callback.
					mDevice.setMode(0xFF);
					mDevice.commit(null);
					mCloseDescView.setVisibility(View.VISIBLE);
					mModeSelectView.setVisibility(View.GONE);
					mToggleDescTv.setText(getString(R.string.power_auto_config_disable));
				}
				// Sent on both branches, so other screens hear about every toggle, with the
				// product type as an extra.
				notifySmartDeviceDataChanged();
			}
		});
		mModeGroupView = (RadioGroup) findViewById(R.id.modes_group);
		mToggleDescTv = (TextView) findViewById(R.id.toggle_desc);
		mModeDescTv = (TextView) findViewById(R.id.mode_desc);
		mCloseDescView = findViewById(R.id.close_desc);
		mModeSelectView = findViewById(R.id.mode_selector);

		// Runs before the radio group listener is attached, so its check() call does not reach
		// onRadioChecked and commit the current mode again.
		initToggleViews();
		// From here on, a check() that changes the selected radio also commits the new mode
		// through onRadioChecked; checking the radio that is already selected fires nothing.
		mModeGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onRadioChecked(checkedId);
			}
		});

		mCntView = (TextView) findViewById(R.id.count);
		findViewById(R.id.more_setting_item).setOnClickListener(this);
		findViewById(R.id.asso_item).setOnClickListener(this);

		mMaxPayloadView = (TextView) findViewById(R.id.max_payload);
		// Read again in onResume, because PowerSetPayloadActivity can change the value on the
		// shared device.
		mMaxPayloadView.setText("过载功率 " + mDevice.getMaxPower() + "W");

		mPowerView = (TextView) findViewById(R.id.power);
		int power = mDevice.getPower();
		mPowerView.setText(power + "");

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
			}
		});
	}

	/**
	 * Rebuilds the off or on layout from the device's current mode; any mode other than 0xFF, 0x00
	 * or 0x01 selects the third radio.
	 */
	protected void initToggleViews() {
		if (mDevice.getMode() == 0xFF) {
			mCloseDescView.setVisibility(View.VISIBLE);
			mModeSelectView.setVisibility(View.GONE);
			mToggleDescTv.setText(getString(R.string.power_auto_config_disable));
		} else {
			mCloseDescView.setVisibility(View.GONE);
			mModeSelectView.setVisibility(View.VISIBLE);
			mToggleDescTv.setText(getString(R.string.power_auto_config_enable));

			if (mDevice.getMode() == 0x00) {
				mModeGroupView.check(R.id.power_t_first);
				mModeDescTv.setText(getString(R.string.power_desc_t));
			} else if (mDevice.getMode() == 0x01) {
				mModeGroupView.check(R.id.power_p_first);
				mModeDescTv.setText(getString(R.string.power_desc_p));
			} else {
				mModeGroupView.check(R.id.power_s_first);
				mModeDescTv.setText(getString(R.string.power_desc_s));
			}
		}
	}

	protected void notifySmartDeviceDataChanged() {
		Intent intent = new Intent("smartdevice.status.change");
		intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
		sendBroadcast(intent);
	}

	/**
	 * Writes mode 0, 1 or 2 for the three radio ids and commits each; any other id, including -1
	 * when nothing is checked, changes nothing.
	 */
	protected void onRadioChecked(int id) {
		switch (id) {
		case R.id.power_t_first:
			mDevice.setMode(0);
			mDevice.commit(null); // TODO 数据超时处理
			mModeDescTv.setText(getString(R.string.power_desc_t));
			break;
		case R.id.power_p_first:
			mDevice.setMode(1);
			mDevice.commit(null); // TODO 数据超时处理
			mModeDescTv.setText(getString(R.string.power_desc_p));
			break;
		case R.id.power_s_first:
			mDevice.setMode(2);
			mDevice.commit(null); // TODO 数据超时处理
			mModeDescTv.setText(getString(R.string.power_desc_s));
			break;
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so that the receiver cannot fire on a destroyed
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent i) {
			// When this flips the checkbox, its listener runs: unchecking commits 0xFF and
			// checking keeps the reported mode, and both send the status broadcast.
			mDeviceOnOffView.setChecked(mDevice.getMode() != 0xff);
			int power = mDevice.getPower();
			mPowerView.setText(power + "");
			// Runs after the radio listener is attached, so a reported mode that changes the
			// selected radio is committed back through onRadioChecked.
			initToggleViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mMaxPayloadView.setText("过载功率 " + mDevice.getMaxPower() + "W");
	}

	@Override
	public void onClick(View v) {
		// Created for every click, but only the two navigation cases use them.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_action:
			finish();
			break;
		case R.id.slide_action:
			mDrawerLayout.openDrawer(Gravity.END);
			break;
		case R.id.asso_item:
			// Both raw extras are passed on, so the next screen builds the same lookup key and
			// gets the same device object.
			bundle.putString("mac", mDeviceMac);
			bundle.putString("slaveMac", mSlaveMac);
			intent.setClass(this, PowerDeviceListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.more_setting_item:
			bundle.putString("mac", mDeviceMac);
			bundle.putString("slaveMac", mSlaveMac);
			intent.setClass(this, PowerSettingActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
}
