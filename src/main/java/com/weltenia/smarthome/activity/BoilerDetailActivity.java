/*
 * Shows a boiler's state (flame, power, current and target temperature, fault) and lets the user
 * switch power, pick a target temperature or reset the boiler. onInit fills the fault text table
 * and registers a receiver for the data-change action. Each such broadcast reruns onInitViews,
 * which redraws every view from the device object. The power switch and the temperature dialog
 * change the device object first and update their own view at once. A temperature change is rolled
 * back if sending it fails, and onDestroy unregisters the receiver that onInit registered.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;
import com.weltenia.smarthome.youshang.R;

import java.util.Arrays;
import java.util.HashMap;

public class BoilerDetailActivity extends SmartDeviceDetailActivity implements View.OnClickListener{
	private ActionBar mActionBar;
	private ImageView mFireImageView;
	private ImageView mOnOffImageView;	//开关
	private TextView mErrorTv;
	private TextView mTmpSettingView;
	private TextView mActiveTmpView;
	private TextView mResetView;
	/**
	 * Maps fault codes reported by the device to display text; a code missing from the table falls
	 * back to a generic unknown-fault label in onInitViews.
	 */
	HashMap<String, String> ERROR_TABLE = new HashMap<String, String>();
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_boiler_detail);
		ERROR_TABLE.put("E1", "点火失败故障");
		ERROR_TABLE.put("E2", "超温故障");
		ERROR_TABLE.put("E3", "排烟故障");
		ERROR_TABLE.put("E4", "水压故障");
		ERROR_TABLE.put("E5", "残火故障");
		ERROR_TABLE.put("E6", "温度传感器故障");
		ERROR_TABLE.put("E7", "温度传感器故障");
		ERROR_TABLE.put("E9", "防冻保护");
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		mReceiver = new SmartDeviceDataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(mReceiver, filter);
	}
	@Override
	protected void onFindViews() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("壁挂炉");
		mTmpSettingView = (TextView) findViewById(R.id.setting);
		mTmpSettingView.setOnClickListener(this);
		mActiveTmpView = (TextView) findViewById(R.id.tmp);
		mResetView = (TextView) findViewById(R.id.reset);
		mResetView.setOnClickListener(this);
		
		mFireImageView = (ImageView) findViewById(R.id.fire);
		mOnOffImageView = (ImageView) findViewById(R.id.onoff);
		mOnOffImageView.setOnClickListener(this);
		
		mErrorTv = (TextView) findViewById(R.id.exception);
	}
	@Override
	protected void onInitViews() {
		// Runs at setup and again on each data-change broadcast, so it must only set view state
		// from the device and stay safe to repeat.
		BoilerDevice device = (BoilerDevice) mDevice;
		mFireImageView.setImageResource(device.isFire() ? R.drawable.fire_state : R.drawable.fire_state_off);
		mOnOffImageView.setImageResource(device.isStatusOnOff() ? R.drawable.device_open : R.drawable.device_closed);
		mActiveTmpView.setText(device.getTempActive() + "℃");
		mTmpSettingView.setText(device.getTempSetting() + "℃");
		boolean hasException = device.getException();
		String code = device.getExceptionCode();
		// With no flagged fault the line is hidden entirely; a flagged code missing from the
		// table, e.g. "E8", is still shown beside the unknown-fault label.
		if (hasException) {
			mErrorTv.setVisibility(View.VISIBLE);
			if (ERROR_TABLE.containsKey(code)) {
				mErrorTv.setText("故障提示：" + ERROR_TABLE.get(code) + "\n故障代码：" + code);
			} else {
				mErrorTv.setText("故障提示：" + "未知故障" + "\n故障代码：" + code);
			}
		} else {
			mErrorTv.setVisibility(View.GONE);
		}

	}
	@Override
	public void onClick(View v){
		BoilerDevice device = (BoilerDevice) mDevice;
		switch (v.getId()) {
		case R.id.reset:
			showResetDialog();
			break;
		case R.id.onoff:
			// Flips power from its current value, then re-reads the state for the icon so the icon
			// matches what the device object now holds.
			device.open(!device.isStatusOnOff());
			mOnOffImageView.setImageResource(device.isStatusOnOff() ? R.drawable.device_open : R.drawable.device_closed);
			notifySmartDeviceDataChanged();
			
			HashMap<String, String> params = new HashMap<>();
			params.put("device", mDevice.getDeviceEntity().getPrdtype());
			params.put("on", device.isStatusOnOff()+"");
			// The analytics event records the product type and the new power state as text, e.g.
			// on=true.
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerLock, params);
			break;
		case R.id.setting:
			showTempSetting();
			break;
		default:
			break;
		}
	}
	@Override
	protected void setTempView() {
		mTmpSettingView.setText(((BoilerDevice)mDevice).getTempSetting()+"℃");
	}
	protected void showResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当壁挂炉遇到某些故障自动锁定后，点击复位，壁挂炉将重新启动，尝试清除故障。\n如复位后壁挂炉仍不可用，请联系售后服务解决。");
		builder.setTitle("复位壁挂炉");
		builder.setPositiveButton("复位",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toast("复位成功");
						BoilerDevice device = (BoilerDevice) mDevice;
						device.reset();
						
						UmengUtil.Event(BoilerDetailActivity.this, UmengUtil.UmengEventId.EventBoilerReset, new HashMap<String, String>());
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	protected void showTempSetting() {
		// Builds 50 wheel entries for 36℃ through 85℃; an entry's index is its temperature minus
		// 36, e.g. 60℃ sits at index 24.
		final String[] temp = new String[50];
		for (int i = 36; i <= 85; i++) {
			temp[i - 36] = i + "℃";
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_temp, null);
		final WheelView wheelView = (WheelView) view.findViewById(R.id.main_wv);
		// Preselects the current target with the same minus-36 offset, which assumes the stored
		// target lies within 36 to 85.
		wheelView.setSeletion(((BoilerDevice) mDevice).getTempSetting() - 36);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("设置采暖热水温度");
	    builder.setView(view);
	     builder.create();
	     // The shown dialog is kept so the buttons inside the custom view can dismiss it.
	     final AlertDialog dialog = builder.show();
	     Button okButton = (Button) view.findViewById(R.id.ok);
	     okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectItem = wheelView.getSeletedItem();
				// The label changes before the device confirms the new target.
				mTmpSettingView.setText(selectItem);
				final BoilerDevice device = (BoilerDevice) mDevice;
				// The previous target is kept so a failed send can restore both the device field
				// and the label.
				final int orilTpt = device.getTempSetting();
				device.setTempSetting(wheelView.getSeletedIndex() + 36);
				
				device.commit(new DataSendDelegate() {
					@Override
					public void notifyTcpPacketSendSucceed(Object dataField) {
					}
					@Override
					public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
						// Posting to the main looper runs the rollback on the UI thread whatever
						// thread reports the failure, 1000 ms later.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								device.setTempSetting(orilTpt);
								mTmpSettingView.setText(orilTpt + "℃");
								Toast.makeText(BoilerDetailActivity.this, "网络异常，调节失败", Toast.LENGTH_SHORT).show();
							}
						}, 1000);
					}
				});
				dialog.dismiss();
				
				HashMap<String, String> params = new HashMap<>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				// Logs the chosen temperature recomputed from the wheel index, e.g. index 24 logs
				// T=60.
				params.put("T", (wheelView.getSeletedIndex() + 36)+"");
				UmengUtil.Event(BoilerDetailActivity.this, UmengUtil.UmengEventId.EventBoilerT, params);
			}
		});
	    view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    wheelView.setOffset(1);
	    wheelView.setItems(Arrays.asList(temp));
	    wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	}
	
	private SmartDeviceDataChangeReceiver mReceiver;
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	class SmartDeviceDataChangeReceiver extends BroadcastReceiver{ 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every data-change broadcast redraws the whole screen from the device object; the
			// intent's contents are not checked.
			onInitViews();
		}
	}
}
