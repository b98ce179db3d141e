/*
 * Detail screen for one device driven through the shared AirplugKit from GlobalApplication,
 * identified by the "handle" intent extra. onInit registers this activity for several kit event
 * ranges; callback then schedules refresh or showPower on the main thread one second later, and
 * onDestroy unregisters. onInitViews copies the kit's current state into the widgets before
 * attaching the radio group listeners. User changes then flow back through onCheckedChanged,
 * onMode, onWindPower and onTmpChanged to the kit's ac setters. onResume offers cloud matching
 * whenever the device has neither matched nor learned codes.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galaxywind.wukit.clibinterface.ClibAirPlugInfo;
import com.galaxywind.wukit.clibinterface.ClibElecInfo;
import com.galaxywind.wukit.kitapis.KitElecApi;
import com.galaxywind.wukit.kits.WukitEventHandler;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;
import com.galaxywind.wukit.user.KitLanDev;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PluginDeviceDetailActivity extends SmartDeviceDetailActivity implements WukitEventHandler, RadioGroup.OnCheckedChangeListener{
	protected View mCloudMatchView;
	protected RadioButton		mColdModeButton;
	protected RadioButton 		mHotModeButton;
	protected RadioButton 		mWindModeButton;
	protected RadioButton 		mAutoModeButton;
	protected RadioButton 		mWetModeButton;
	protected RadioGroup 		mModeGroup;
	
	protected RadioButton 		mWeakWindButton;
	protected RadioButton 		mMidWindButton;
	protected RadioButton 		mStrongWindButton;
	protected RadioButton 		mAutoWindButton;
	protected RadioGroup 		mWindSpeedGroup;
	protected CheckBox 			mShakeView;		//摇头（风向）
	protected TextView 			mPowerTv;		//功率
	AirplugKit		   	acKit;
	ArrayList<KitLanDev> lanDevs;
	int handle;
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_smartdevice_detail_plugin);
		// Defaults to 0 when the extra is absent; the same handle goes to every kit call and to
		// the child screens.
		handle = getIntent().getIntExtra("handle", 0);
		acKit = GlobalApplication.getKit();
		// Without a kit the screen finishes before registering anything, which is why onDestroy
		// checks acKit first.
		if (acKit == null) {
			this.toast("获取设备信息失败");
			finish();
			return;
		}
		// The first range is registered with handle 0 and the rest with this device's handle;
		// callback acts only on events 4 and 402.
		GlobalApplication.getKit().registerEvent(100, 199, 0, this);
		GlobalApplication.getKit().registerEvent(0, 99, handle, this);
		GlobalApplication.getKit().registerEvent(400, 499, handle, this);
		GlobalApplication.getKit().registerEvent(300, 399, handle, this);
		GlobalApplication.getKit().registerEvent(401, 402, handle, this);
	}
	@Override
	protected void onFindViews() {
		
		super.onFindViews();
		
		
		mCloudMatchView = findViewById(R.id.match_item);
		mCloudMatchView.setOnClickListener(this);
		
		findViewById(R.id.timer_item).setOnClickListener(this);		
		
		mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
		mColdModeButton = (RadioButton) findViewById(R.id.cold);
		mHotModeButton = (RadioButton) findViewById(R.id.hot);
		mWindModeButton = (RadioButton) findViewById(R.id.wind);
		mAutoModeButton = (RadioButton) findViewById(R.id.auto);
		mWetModeButton = (RadioButton) findViewById(R.id.wet);
		
		mWindSpeedGroup = (RadioGroup) findViewById(R.id.speed_group);
		mWeakWindButton = (RadioButton) findViewById(R.id.weak_wind);
		mMidWindButton = (RadioButton) findViewById(R.id.mid_wind);
		mStrongWindButton = (RadioButton) findViewById(R.id.strong_wind);
		mAutoWindButton = (RadioButton) findViewById(R.id.auto_wind);
		
		mPowerTv = (TextView) findViewById(R.id.power_tv);
		
		// The lock view works as a power toggle. It reads the current onoff value, sends the
		// opposite and sets the check to the requested state without waiting for the kit; for
		// example, onoff true leads to acSetPower(false) and an unchecked view.
		mDeviceLockView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClibAirPlugInfo acInfo = acKit.acGetInfo(handle);
				if(acInfo != null){
					boolean on = acInfo.air_work_stat.onoff;
					acKit.acSetPower(handle, !on);
					mDeviceLockView.setChecked(!on);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("on", "" + !on);
					map.put("device", mDevice.getDeviceEntity().getPrdtype());
					UmengUtil.Event(PluginDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLock, map);
				}
			}
		});
		mChildrenLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		mDeviceLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		mShakeView = (CheckBox)findViewById(R.id.shake);
		mShakeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClibAirPlugInfo acInfo = acKit.acGetInfo(handle);
				if(acInfo != null){
					// A wind_direct of 0 is sent as 1 and any other value as 0. The box is checked
					// exactly when the old value was 0, matching the new value 1. The analytics
					// event is logged even when info is null.
					byte state = acInfo.air_work_stat.wind_direct;
					acKit.acSetWindDirection(handle, state == 0 ? (byte)1:(byte) 0);
					mShakeView.setChecked(state == 0);
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("device", mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(PluginDeviceDetailActivity.this, UmengUtil.UmengEventId.EventChangeWindDirect, map);
			}
		});
		showPower();
	}

	protected void showPower() {
		// Only a kit that also implements KitElecApi gives a power reading; otherwise the text is
		// left untouched.
		if(GlobalApplication.getKit() instanceof KitElecApi) {
			KitElecApi elecApi = (KitElecApi) GlobalApplication.getKit();
			ClibElecInfo elecInfo= elecApi.elecGetInfo(handle);
			if(elecInfo != null) {
				// Divides by 1000 to show watts: for example, 12500 becomes 12.5 and is shown as
				// "12.5W".
				float power = elecInfo.cur_milli_power/1000.0f;
				mPowerTv.setText(new StringBuilder().append(power).append("W").toString());
			}
			
		}
	}
	
	
	/*
	 * （已匹配）或（已学码）
	 */
	boolean isMatched(ClibAirPlugInfo info) {
		// Counts as matched when is_match_code is set or the last match reported at least one
		// code.
		return (info.is_match_code || (info.last_match_info != null && info.last_match_info.code_num>0));
	}
	protected void showCloudMatch() {
		ClibAirPlugInfo info = null;
		info = acKit.acGetInfo(handle);
		// Null info shows no dialog, just as a matched device does.
		if (info != null && !isMatched(info)) {
			// 提示是否现在匹配红外码
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("设备还未进行云匹配，是否现在云匹配？");
			builder.setTitle("提示");
			// The dialog can't be dismissed without a choice, and Cancel closes this detail screen
			// too.
			builder.setCancelable(false);

			builder.setPositiveButton("现在云匹配", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					Intent intent = new Intent();
					intent.setClass(PluginDeviceDetailActivity.this,	CloudMatchActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PluginDeviceDetailActivity.this.finish();
				}
			});

			// create and show the alert dialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on return from CloudMatchActivity, so the prompt reappears until the
		// device is matched.
		showCloudMatch();
	}
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		ClibAirPlugInfo info = acKit.acGetInfo(handle);
		if(info != null) {
			byte tpt = info.air_work_stat.temp;
			// The kit's byte temperature is compared with the truncated setting; the control view
			// and label are rebuilt only when they differ.
			if(tpt != (int) mDevice.getTptSetting()) {
				mDevice.setTptSetting(tpt);
				controlView.initData(mDevice);
				mDegreeTv.setText(""+tpt);
			}
		}
		if(info != null){
			mInnerTv.setText("室温" + info.room_temp + "℃");
			
			mDeviceLockView.setChecked(info.air_work_stat.onoff);
			byte state = info.air_work_stat.wind_direct;
			// Any nonzero wind_direct shows swing as on.
			if(state == 0) 
				mShakeView.setChecked(false);
			else 
				mShakeView.setChecked(true);
			byte childLockState = info.child_lock_value;
			mChildrenLockView.setChecked(childLockState == 1);
		}
		
		if(info != null){
			
			// Mode codes map 0 auto, 1 cold, 2 wet, 3 wind and 4 hot, the same codes
			// onCheckedChanged sends; other values leave the group unchanged.
			byte mode = info.air_work_stat.mode;
			switch (mode) {
			case 0:
				mModeGroup.check(R.id.auto);
				break;
			case 1:
				mModeGroup.check(R.id.cold);
				break;
			case 2:
				mModeGroup.check(R.id.wet);
				break;
			case 3:
				mModeGroup.check(R.id.wind);
				break;
			case 4:
				mModeGroup.check(R.id.hot);
				break;
			default:
				break;
			}
			
			byte windSpeed = info.air_work_stat.wind;
			// Wind codes run opposite to strength: 3 is weak, 1 is strong and 0 is auto.
			switch (windSpeed) {
			case 3:
				mWindSpeedGroup.check(R.id.weak_wind);
				break;
			case 2:
				mWindSpeedGroup.check(R.id.mid_wind);
				break;
			case 1:
				mWindSpeedGroup.check(R.id.strong_wind);
				break;
			case 0:
				mWindSpeedGroup.check(R.id.auto_wind);
				break;
			default:
				break;
			}
		}
		
		// The listeners are attached only after the initial check calls, because RadioGroup.check
		// fires the listener and would otherwise send the loaded state back to the kit.
		mModeGroup.setOnCheckedChangeListener(this);
		mWindSpeedGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		// The superclass handles other views first; the bundle carries the handle to whichever
		// child screen is opened.
		super.onClick(v);
		Bundle bundle = new Bundle();
    	bundle.putInt("handle", handle);
    	Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.timer_item:
			intent.setClass(this, PluginTimerListActivity.class);
	    	intent.putExtras(bundle);
            startActivity(intent);
            
            HashMap<String, String> map = new HashMap<String, String>();
			map.put("device", mDevice.getDeviceEntity().getPrdtype());
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventPluginTimer, map);
			break;
		case R.id.match_item:
			intent.setClass(this, CloudMatchActivity.class);
	    	intent.putExtras(bundle);
            startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void callback(int skdEvent, int obj_handle, int err_no) {
		switch (skdEvent) {
        case 4:
        	// Each event gets a new main-looper Handler, so refresh and showPower run on the main
        	// thread, where views may be changed, one second (1000 ms) later.
        	Handler handler = new Handler(getMainLooper());
        	handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refresh();
				}
			}, 1000);
            break;
        case 402:
        	Handler handler1 = new Handler(getMainLooper());
        	handler1.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showPower();
				}
			}, 1000);
            break;
		default:
			break;
			
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when the kit was obtained, matching the early return in onInit.
		if (acKit != null)
			GlobalApplication.getKit().unRegisterEvent(this);
	}
	
	protected void onMode(byte mode) {
		// The command is sent only when the kit currently has info for this handle, but the
		// analytics event is always logged.
		ClibAirPlugInfo info = acKit.acGetInfo(handle);
		if(info != null) {
			acKit.acSetMode(handle, mode);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device", mDevice.getDeviceEntity().getPrdtype());
		UmengUtil.Event(PluginDeviceDetailActivity.this, UmengUtil.UmengEventId.EventChangeMode, map);
	}
	
	@Override
	protected void onTmpChanged(float tpt) {
		// The label shows the stored setting truncated to an int, and tpt is cast to byte for the
		// kit, so 25.7 is sent as 25.
		mDegreeTv.setText(new StringBuilder().append((int)(mDevice.getTptSetting())).toString());
		ClibAirPlugInfo info = acKit.acGetInfo(handle);
		if(info != null) {
			acKit.acSetTemp(handle,(byte)tpt);
		}
	}
	
	protected void onWindPower(byte power) {
		ClibAirPlugInfo info = acKit.acGetInfo(handle);
		if(info != null) {
			acKit.acSetWindGear(handle, power);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device", mDevice.getDeviceEntity().getPrdtype());
		UmengUtil.Event(PluginDeviceDetailActivity.this, UmengUtil.UmengEventId.EventChangeWindStrength, map);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both groups, told apart only by the checked id, since mode and wind
		// ids are distinct.
		switch (checkedId) {
		case R.id.cold:
			this.onMode((byte) 1);
			break;
		case R.id.hot:
			this.onMode((byte) 4);
			break;
		case R.id.wind:
			this.onMode((byte) 3);
			break;
		case R.id.auto:
			this.onMode((byte) 0);
			break;
			
		case R.id.weak_wind:
			this.onWindPower((byte) 3);
			break;
		case R.id.mid_wind:
			this.onWindPower((byte) 2);
			break;
		case R.id.strong_wind:
			this.onWindPower((byte) 1);
			break;
		case R.id.auto_wind:
			this.onWindPower((byte) 0);
			break;
		case R.id.wet:
			this.onMode((byte) 2);
			break;
			
		default:
			break;
		}
		// The base class is notified after every change, including ids that match no case.
		notifySmartDeviceDataChanged();
	}
}
