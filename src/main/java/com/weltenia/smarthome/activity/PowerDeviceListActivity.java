/*
 * Lists the heat devices that share a power distributer's multi-device and shows two counts: how
 * many are associated, and how many have auto-control set. onInit resolves the distributer from
 * the "mac" and "slaveMac" extras, so it must run before onFindViews. onFindViews calls
 * setTextViews, which fills mDataList and sets both labels. The adapter is then built over that
 * same list instance.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.adapter.PowerAssoDeviceListAdapter;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.ArrayList;
import java.util.List;

public class PowerDeviceListActivity extends BaseActivity {
	protected String mDeviceMac, mSlaveMac;
	protected TextView mAllCntTv, mAssoTv;
	protected PowerDistributer mDevice;
	protected PowerAssoDeviceListAdapter mAdapter;
	protected ActionBar mActionBar;
	protected List<SmartDevice> mDataList = new ArrayList<SmartDevice>();

	protected ListView mDeviceListView;

	@Override
	protected void onInit() {
		super.onInit();

		setContentView(R.layout.activity_power_devicelist);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("关联温控器");

		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		// Dashes are stripped from both extras before they are joined into the lookup key, so
		// "a-b" and "c-d" become "abcd".
		String fullMac = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");

		mDevice = (PowerDistributer) DeviceManager.getSmartDevice(fullMac);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mAllCntTv = (TextView) findViewById(R.id.all_device);
		mAssoTv = (TextView) findViewById(R.id.asso);
		
		setTextViews();
		
		mDeviceListView = (ListView) findViewById(R.id.list);
		mAdapter = new PowerAssoDeviceListAdapter(this, mDataList);
		mDeviceListView.setAdapter(mAdapter);
	}
	
	/**
	 * 设置 总数为X 的文字
	 */
	public void setTextViews() {
		int cnt = 0;
		// Cleared first so that calling this again rebuilds the list instead of appending
		// duplicates.
		mDataList.clear();
		MultiSmartDevice dev = mDevice.getMultiSmartDevice();
		for(SmartDevice d : dev.getSmartDevices()) {
			// Skips the distributer's own entry, found by a matching slave id, so it never counts
			// itself.
			if (d.getDeviceEntity().getSlaveid().equals(mDevice.getDeviceEntity().getSlaveid())) continue;
			if (d instanceof HeatDevice) {
				mDataList.add(d);
				String con = d.getPowerControlled();
				Log4j.e(d.getDeviceEntity().getName() + "" + d.getDeviceEntity().getSlaveid() + " , controlled = " + con);
				if (con != null && !TextUtils.isEmpty(con)) {
					// Only a two-character value other than "FF" counts as auto-controlled: "03"
					// counts, while "FF", "3" and null do not.
					if (con.length() == 2 && !con.equals("FF"))
						cnt += 1;
				}
			}
		}
		// The total is every heat device kept in the list, whether or not it is auto-controlled.
		mAllCntTv.setText("已关联" + mDataList.size() + "台温控器");
		mAssoTv.setText("已设置" + cnt + "台温控器允许自动调控");
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}
}
