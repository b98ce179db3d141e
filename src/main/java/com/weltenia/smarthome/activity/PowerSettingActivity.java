/*
 * Advanced settings for a power distributer. The overload-power item opens
 * PowerSetPayloadActivity, while the close and resume delays are picked from a wheel dialog. Each
 * setter writes to the shared device object, commits without a result callback, and updates its
 * label from the chosen value. onResume rereads all three values, so a change made in the payload
 * screen shows on return.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;
import com.weltenia.smarthome.youshang.R;

import java.util.Arrays;

public class PowerSettingActivity extends BaseActivity implements
		View.OnClickListener {
	protected String mDeviceMac, mSlaveMac;
	private TextView mCloseDelayTv, mResumeDelayTv;
	private TextView mPowerTv;

	protected PowerDistributer mDevice;
	private ActionBar mActionBar;

	@Override
	protected void onInit() {
		super.onInit();

		setContentView(R.layout.activity_power_setting);

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("高级设置");

		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		String fullMac = mDeviceMac.replace("-", "")
				+ mSlaveMac.replace("-", "");

		mDevice = (PowerDistributer) DeviceManager.getSmartDevice(fullMac);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mPowerTv = (TextView) findViewById(R.id.power);
		mCloseDelayTv = (TextView) findViewById(R.id.close_delay);
		mResumeDelayTv = (TextView) findViewById(R.id.resume_delay);

		// The power label is in watts; both delay labels are in seconds.
		mPowerTv.setText(mDevice.getMaxPower() + "W");
		mCloseDelayTv.setText(mDevice.getCloseTime() + "秒");
		mResumeDelayTv.setText(mDevice.getResumeTime() + "秒");

		findViewById(R.id.power_item).setOnClickListener(this);
		findViewById(R.id.close_item).setOnClickListener(this);
		findViewById(R.id.resume_item).setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the labels from the device, because the payload screen edits the same object
		// while this one is paused.
		mPowerTv.setText(mDevice.getMaxPower() + "W");
		mCloseDelayTv.setText(mDevice.getCloseTime() + "秒");
		mResumeDelayTv.setText(mDevice.getResumeTime() + "秒");
	}

	/**
	 * The label shows the requested value right away and does not wait for the commit to finish.
	 */
	protected void setMaxPower(int max) {
		mDevice.setMaxPower(max);
		mDevice.commit(null);
		mPowerTv.setText(max + "W");
	}

	/**
	 * Like setMaxPower, this updates the label from the argument whatever the send result.
	 */
	protected void setCloseDelay(int delay) {
		mDevice.setCloseTime(delay);
		mDevice.commit(null);
		mCloseDelayTv.setText(delay + "秒");
	}

	protected void setResumeDelay(int delay) {
		mDevice.setResumeTime(delay);
		mDevice.commit(null);
		mResumeDelayTv.setText(delay + "秒");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.power_item:
			// The extras go to the payload screen, which resolves the same device from them.
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("mac", mDeviceMac);
			bundle.putString("slaveMac", mSlaveMac);
			intent.setClass(this, PowerSetPayloadActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.resume_item:
			showResumeTimeSetting();
			break;
		case R.id.close_item:
			showCloseTimeSetting();
			break;
		}
	}

	protected void showResumeTimeSetting() {
		// Builds 40 entries from 5 to 200 seconds in steps of 5.
		String[] temp = new String[40];
		for (int i = 5; i <= 200; i += 5) {
			// The index is i/5-1, so 5 maps to 0, 10 maps to 1 and 200 maps to 39, which fills all
			// 40 slots.
			temp[i / 5 - 1] = i + "";
		}
		// setup dialog
		final View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting_power, null);
		final WheelView wheelView = (WheelView) view.findViewById(R.id.main_wv);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置开启延时时间(单位:秒)");
		builder.setView(view);
		builder.create();
		// show() returns the dialog that the OK and Cancel handlers dismiss.
		final AlertDialog dialog = builder.show();

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectItem = wheelView.getSeletedItem();
				// Every item is a numeric string from the loop above, so the parsed value is
				// always a multiple of 5 between 5 and 200.
				setResumeDelay(Integer.parseInt(selectItem));
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel closes the dialog without touching the device.
						dialog.dismiss();
					}
				});

		wheelView.setOffset(1);
		wheelView.setItems(Arrays.asList(temp));
		// The listener is empty; the value is read only when OK is pressed.
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	}

	/**
	 * Same 5 to 200 second wheel dialog as showResumeTimeSetting, but OK passes the value to
	 * setCloseDelay.
	 */
	protected void showCloseTimeSetting() {
		String[] temp = new String[40];
		for (int i = 5; i <= 200; i += 5) {
			temp[i / 5 - 1] = i + "";
		}
		// setup dialog
		final View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting_power, null);
		final WheelView wheelView = (WheelView) view.findViewById(R.id.main_wv);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置关闭延时时间(单位:秒)");
		builder.setView(view);
		builder.create();
		final AlertDialog dialog = builder.show();

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectItem = wheelView.getSeletedItem();
				// The selected string is parsed and committed as the close delay before the dialog
				// closes.
				setCloseDelay(Integer.parseInt(selectItem));
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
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
}
