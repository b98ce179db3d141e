/*
 * A `LinearLayout` that pairs a header `TextView` with a `ListView`, both found by id among its
 * inflated children. The adapter and header methods just forward to those children, so they only
 * work after inflation has finished.
 */
package com.weltenia.smarthome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.smarthome.youshang.R;

@SuppressLint("NewApi")
public class DeviceListView extends LinearLayout {

	private TextView mHeaderTv;// 设备类型头视图
	private ListView mDeviceLv;// 设备列表

	public DeviceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children are looked up only here. If the layout lacks `type_tv` or `device_lv`, the
		// fields stay null and the forwarding methods throw `NullPointerException`.
		mHeaderTv = (TextView) findViewById(R.id.type_tv);
		mDeviceLv = (ListView)findViewById(R.id.device_lv);
	}

	public void setAdapter(ListAdapter adapter){
		mDeviceLv.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return mDeviceLv.getAdapter();
	}

	public void setHeaderTv(String text){
		mHeaderTv.setText(text);
	}

	public ListView getListView(){
		return mDeviceLv;
	}
}
