/*
 * Edits a power distributer's overload power. onInit resolves the device from the mac extras and
 * wires the action bar's submit view to onClick. onFindViews fills the field with the current
 * value. onClick checks the input, sets the value on the shared device and commits it, with a
 * progress dialog until the send callback arrives.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class PowerSetPayloadActivity extends BaseActivity implements View.OnClickListener {
	protected String mDeviceMac, mSlaveMac;
	protected PowerDistributer mDevice;
	protected EditText mPayloadTv;
	private ActionBar mActionBar;

	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_set_payload);
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("设置过载功率");
		mActionBar.getSumbitView().setText("保存");
		mActionBar.getSumbitView().setOnClickListener(this);
		
		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		String fullMac = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
		mDevice = (PowerDistributer) DeviceManager.getSmartDevice(fullMac);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mPayloadTv = (EditText) findViewById(R.id.payload);
		mPayloadTv.setText(mDevice.getMaxPower() + "");
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			String ent = mPayloadTv.getText().toString();
			// An empty field only alerts; nothing is sent.
			if (TextUtils.isEmpty(ent)) {
				alert("请输入过载功率数值！");
			} else {
				int payload = Integer.parseInt(ent);
				// Both bounds are inclusive: 99 and 20001 are rejected, while 100 and 20000 are
				// accepted.
				if (payload < 100 || payload > 20000) alert("过载功率范围必须在 100-20,000 W以内");
				else {
					// Hidden in both callbacks, so each send result closes it.
					showProgressDialog(true);
					// The new value is set on the shared device object before the send result is
					// known; a failed send puts the old one back.
					final int oldPayload = mDevice.getMaxPower();
					mDevice.setMaxPower(payload);
					mDevice.commit(new DataSendDelegate() {
						@Override
						public void notifyTcpPacketSendSucceed(Object extraData) {
							hideProgressDialog();
							toast("修改成功");
						}
						@Override
						public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
							mDevice.setMaxPower(oldPayload);
							hideProgressDialog();
							alert("修改失败");
						}
					});
				}
			}
			break;
		}
	}
}
