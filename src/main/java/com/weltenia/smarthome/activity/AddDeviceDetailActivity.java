/*
 * Collects a Wi-Fi name and password and starts adding a device in one of two modes, AP or
 * one-key, chosen by the "type" extra. AddDeviceUtil does the device-side work and reports back
 * through broadcasts, which the inner receiver handles. On success the receiver binds the reported
 * MAC to the current user and tag on the server. It then broadcasts the new DeviceEntity and
 * closes the screen. A wake lock keeps the screen on while the activity is in the foreground.
 */
package com.weltenia.smarthome.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.AddDeviceUtil;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.StringUtils;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceDetailActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	private EditText mSsdiView;
	private EditText mPwdView;
	private View mAddDeviceView;
	private AddDeviceUtil mAddDeviceUtil;
	/**
	 * 0 means AP mode and any other value means one-key mode; the intent extra defaults to 0 when
	 * absent.
	 */
	private int mAddDeviceType;
	private SmartDeviceBroadcastReceiver mSmartDeviceAddedReceiver;

	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_add_device);
		// The static AP SSID is set before AddDeviceUtil is created, so it is in place by the time
		// adding starts.
		APModeManager.SSID = getString(R.string.dev_ap_name);
		mAddDeviceType = getIntent().getIntExtra("type", 0);
		mAddDeviceUtil = new AddDeviceUtil(this, mAddDeviceType);
		mSmartDeviceAddedReceiver = new SmartDeviceBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is registered here and unregistered in onDestroy, so it stays live for the
		// whole activity lifetime, including while paused.
		filter.addAction("com.smarthome.action_add_device_ap");
		filter.addAction("com.smarthome.action_add_device_ap_fail");
		filter.addAction("com.smarthome.action_add_device_ap_success");
		registerReceiver(mSmartDeviceAddedReceiver, filter);

		// 默认屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; it is acquired in onResume and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "2026");
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.getSumbitView().setOnClickListener(this);
		
		// The title names the current mode, and the submit button is labelled with the other mode,
		// which it switches to.
		if(0 == mAddDeviceType)
		{
			mActionBar.setTitle("AP模式");
			mActionBar.getSumbitView().setText("一键模式");
		}
		else
		{
			mActionBar.setTitle("一键模式");
			mActionBar.getSumbitView().setText("AP模式");
		}

		mSsdiView = (EditText) findViewById(R.id.ssid);
		mPwdView = (EditText) findViewById(R.id.password);

		// 默认的Wifi名字和密码
		APModeManager mApModeManager = new APModeManager(AddDeviceDetailActivity.this);
		mSsdiView.setText(mApModeManager.getSsidNoQute());
		String defaultSsid = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
		String defaultPwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
		// The saved password is filled in only when the saved SSID matches the current network.
		// For example, a saved "HomeNet" while on "HomeNet" fills the password, but on any other
		// network the field stays empty.
		if (defaultSsid.equals(mApModeManager.getSsidNoQute())) {
			mPwdView.setText(defaultPwd);
		}
		
		mAddDeviceView = findViewById(R.id.add_device);
		mAddDeviceView.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	/**
	 * Builds the tag from preferences, falling back to id 0 and the name "全部" when nothing is
	 * saved.
	 */
	private Tag getCurrentTag() {
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", "全部");
		Tag tag = new Tag();
		tag.setTagid(tagid);
		tag.setTagname(tagname);
		return tag;
	}

	/**
	 * Registers the MAC reported by the device with the server under the stored user id (empty if
	 * none) and the current tag id. On success it broadcasts the returned DeviceEntity.
	 */
	protected void bindSmartDevice(String mac) {
		Tag tag = getCurrentTag();
		GlobalApplication.getInstance();
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		Rest rest = new Rest("equipment/bind");
		// The raw MAC is reformatted by splitMacWithLine before it is sent.
		rest.addParam("mac", StringUtils.splitMacWithLine(mac));
		rest.addParam("slaveid", "00-00"); // 智能设备默认为0000
		rest.addParam("userid", userid);
		rest.addParam("tagid", tag.getTagid() + "");
		rest.post(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				// The progress dialog opened in onClick stays up through the whole add-and-bind
				// flow and is closed only in these callbacks or on the fail broadcast.
				hideProgressDialog();
				AddDeviceDetailActivity.this.toast("添加设备成功");
				Log4j.i(rawJsonObj.toString());
				try {
					String data = rawJsonObj.getJSONObject("data").toString();
					DeviceEntity entity = JsonUtil.jsonStringToObject(data, DeviceEntity.class);
					// 发送广播
					Intent intent = new Intent("smartdevice.added.notify");
					// The entity can only be put as an extra because DeviceEntity is Serializable
					// or Parcelable.
					intent.putExtra("data", entity);
					sendBroadcast(intent);

					// Finishing comes after the broadcast. If parsing throws, the activity stays
					// open with the dialog already hidden.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				hideProgressDialog();
				AddDeviceDetailActivity.this.alert(msg);
			}
			
			@Override
			public void onError() {
				hideProgressDialog();
				Log4j.i("onError");
				AddDeviceDetailActivity.this.toast("添加设备失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_device:
			// 开始添加设备
			String ssid = mSsdiView.getText().toString();
			String pwd = mPwdView.getText().toString();

			showProgressDialog("", "正在添加设备, 请稍候...");
			// Back can cancel the dialog but a touch outside cannot; cancelling it does not call
			// mAddDeviceUtil.stop, so adding carries on.
			ProgressDialog dialog  = getProgressDialog();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			
			// 保存输入的Wifi名和密码
			GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
			GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);
			
			mAddDeviceUtil.add(ssid, pwd);
			break;
		case R.id.submit_action:
			// Switching mode restarts this same activity with the other type and finishes the
			// current one, so the new instance builds its own AddDeviceUtil and receiver.
			if (0 == mAddDeviceType) {
				Intent intent = new Intent();
				intent.setClass(this, AddDeviceDetailActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, AddDeviceDetailActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The acquire here and the release in onPause keep the lock held only while the activity
		// is in the foreground.
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Adding is stopped before the receiver is removed, so no late result arrives for a
		// receiver that is already gone.
		mAddDeviceUtil.stop();
		unregisterReceiver(mSmartDeviceAddedReceiver);
	}
	

	/**
	 * Handles only the fail and success actions; every result also logs an analytics event chosen
	 * by the current mode.
	 */
	private class SmartDeviceBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On failure the dialog is hidden and the user is told adding failed.
			if (action.equals("com.smarthome.action_add_device_ap_fail")) {
				hideProgressDialog();
				Log4j.i("onError");
				AddDeviceDetailActivity.this.toast("添加设备失败");

				HashMap<String, String> params = new HashMap<String, String>();
				if (0 == mAddDeviceType) {
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventApBindFail, params);
				} else {
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventOneKeyBindFail, params);
				}
			} else if (action.equals("com.smarthome.action_add_device_ap_success")) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (0 == mAddDeviceType) {
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventApBindOK, params);
				} else {
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventOneKeyBindOK, params);
				}
				
				// The device MAC arrives in the "smartdevice.mac" extra. When it is missing, the
				// failure is only logged and the progress dialog stays shown.
				String mac = intent.getStringExtra("smartdevice.mac");
				if (mac != null ) {
					AddDeviceDetailActivity.this.toast(mac);
					bindSmartDevice(mac);
				} else {
					Log4j.e("######################## \n mac == null \n #######################");
				}
			}
		}
		
	};

}
