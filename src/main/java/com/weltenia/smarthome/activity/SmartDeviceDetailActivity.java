/*
 * Shows and controls one sub-device found by its master and slave MAC addresses. onInit resolves
 * the SmartDevice from DeviceManager and registers a receiver, which onDestroy unregisters.
 * onFindViews binds the title, set-point, room temperature, control view, drawer and two switches.
 * Switch changes are written to the device and announced with a "smartdevice.status.change"
 * broadcast. Incoming "smartdevice.data.change" broadcasts redraw the set-point and call the
 * onTmpChanged hook.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.utils.SmartDeviceAttrUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SmartDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
	protected ThermalControlView controlView;
	protected TextView mDegreeTv;
	protected TextView mInnerTv;

	protected SmartDevice mDevice;
	protected String mDeviceMac;
	protected String mSlaveMac;

	protected DrawerLayout mDrawerLayout;

	private View mBackView;
	protected View mLeftDrawer;
	private ImageView mSlideMenu;
	private View mModifyDevicePicItem;
	protected CheckBox mChildrenLockView;
	protected CheckBox mDeviceLockView;

	private SmartDeviceDataChangeReceiver mReceiver;

	@Override
	protected void onInit() {
		super.onInit();
		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		// Both extras are stripped of hyphens and joined, master first: mac "AA-BB-CC" and
		// slaveMac "01-02" give the key "AABBCC0102". Both extras must be present, since replace
		// is called on each.
		String key = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", ""); //设备的key为主Mac+子设备Mac
		mDevice = DeviceManager.getSmartDevice(key);
        
        if(mDevice == null) {
            toast("设备未找到");
            finish();
        }

		// The receiver reads mDevice, which is resolved just above, and stays registered until
		// onDestroy.
		mReceiver = new SmartDeviceDataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mBackView = findViewById(R.id.back_action);
		mBackView.setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText(mDevice.getDeviceEntity().getName());

		mDegreeTv = ((TextView) findViewById(R.id.degree));
		setTempView();
		mInnerTv = (TextView) findViewById(R.id.inner);
		mInnerTv.setText("室温"+mDevice.getInnerTpt()+"℃");
		controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
		// The control view gets the same SmartDevice instance, so it and this screen read one
		// shared object. The receiver calls initData again when a broadcast asks for a refresh.
		controlView.initData(mDevice);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = findViewById(R.id.left_drawer);
		// Set the drawer shadow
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

		mSlideMenu = (ImageView) findViewById(R.id.slide_action);
		mSlideMenu.setOnClickListener(this);

		mModifyDevicePicItem = findViewById(R.id.modify_device_item);
		mModifyDevicePicItem.setOnClickListener(this);
		mChildrenLockView = (CheckBox) findViewById(R.id.child_lock);
		mDeviceLockView = (CheckBox) findViewById(R.id.device_on);

		// Initial states are set before the listeners are attached, so this setup does not call
		// changeLock or changeStatusOn.
		mChildrenLockView.setChecked(mDevice.getLock());
		mDeviceLockView.setChecked(mDevice.getPowerOn());
		// 儿童锁
		mChildrenLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// The state is read back from the box and stored with setLock, then passed to
				// changeLock. The status broadcast and the event with the product type follow.
				boolean locked = mChildrenLockView.isChecked();
				mDevice.setLock(locked);
				mDevice.changeLock(locked);
				notifySmartDeviceDataChanged();
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("lock", locked+"");
				params.put("device",mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(SmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLockChild, params);
			}
		});
		// 设备锁
		mDeviceLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				boolean on = mDeviceLockView.isChecked();
				// Only changeStatusOn is called here, with no local setter, before the same
				// broadcast and event.
				mDevice.changeStatusOn(on);
				notifySmartDeviceDataChanged();
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("on", on+"");
				params.put("device",mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(SmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLock, params);
			}
		});
	}
	
	protected void setTempView(){
		// "#.#" keeps at most one decimal and drops a trailing zero: a set-point of 22.0 shows
		// "22" and 22.5 shows "22.5".
		DecimalFormat df = new DecimalFormat("#.#");
		mDegreeTv.setText(df.format(mDevice.getTptSetting()));
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so a name changed in ChangeDeviceInfo replaces the
		// raw one set in onFindViews. A null or blank name falls back to getDefaultDeviceName;
		// otherwise the name is URL-decoded, so "Living%20Room" becomes "Living Room".
		String name = mDevice.getDeviceEntity().getName();
		boolean isEmpty = name == null || name.trim().isEmpty();
		((TextView) findViewById(R.id.title)).setText(isEmpty ? getDefaultDeviceName(mDevice) : URLDecoder.decode(name));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	protected String getDefaultDeviceName(SmartDevice device) {
		return SmartDeviceAttrUtil.getSmartDeviceDefName(device);
	}

	/**
	 * The product type goes under "type" so listeners can tell which kind of device changed.
	 */
	protected void notifySmartDeviceDataChanged() {
		Intent intent = new Intent("smartdevice.status.change");
		intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.back_action:
			finish();
			break;
		case R.id.slide_action:
			mDrawerLayout.openDrawer(GravityCompat.END);
			break;
		
		// Current, voltage and power are passed as ints under "dianliu", "dianya" and "power", and
		// the drawer is closed after launching.
		case R.id.active_power_item:
			bundle.putInt("dianliu", mDevice.getCurrentStrength());
			bundle.putInt("dianya", mDevice.getVoltage());
			bundle.putInt("power", mDevice.getPower());
			launch(this, EnergyActivity.class, bundle);
			mDrawerLayout.closeDrawer(GravityCompat.END);
			break;
		
		// ChangeDeviceInfo gets the device through the same "mac" and "slaveMac" extras that
		// onInit reads.
		case R.id.modify_device_item:
			bundle.putString("mac", mDevice.getDeviceEntity().getMac());
			bundle.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
			launch(this, ChangeDeviceInfo.class, bundle);
			mDrawerLayout.closeDrawer(GravityCompat.END);
			break;
		case R.id.delete_item:
			mDrawerLayout.closeDrawer(GravityCompat.END);
			break;
		}
	}
	/**
	 * Inner, non-static class, so it can reach mDevice and the views. It is registered without a
	 * handler, so onReceive runs on the main thread, which the view updates need.
	 */
	class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The control view is re-initialised only when the "refresh" extra is true. The
			// set-point text and the hook run for every broadcast.
			boolean flag = intent.getBooleanExtra("refresh", false);
			if (flag) {
				controlView.initData(mDevice);
			}
			setTempView();
			onTmpChanged(mDevice.getTptSetting());
		}
	}

	/**
	 * Empty hook for subclasses, called with the current set-point after each data broadcast.
	 */
	protected void onTmpChanged(float tpt){}
}
