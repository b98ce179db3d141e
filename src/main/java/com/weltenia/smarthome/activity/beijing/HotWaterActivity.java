/*
 * Shows a hot-water temperature control backed by a SmartDevice built locally and marked as mock.
 * onInit sets the layout and registers a receiver for "smartdevice.data.change". onFindViews gives
 * the device a setpoint of 45 with bounds 35 and 60, hands it to ThermalControlView and shows the
 * setpoint in a label. Each broadcast writes the setpoint into the label again. When the
 * broadcast's "refresh" extra is true, it also re-initialises the control view.
 */
package com.weltenia.smarthome.activity.beijing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import java.text.DecimalFormat;

public class HotWaterActivity extends BaseActivity {

    protected ThermalControlView controlView;
    protected SmartDevice mDevice;
    protected SmartDeviceDataChangeReceiver mReceiver;
    
    protected TextView mDegreeTv;
    protected TextView mInnerTv;
    
    private ActionBar mActionBar;
    
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_lulot_demo);
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired. Its handler reads mDevice and mDegreeTv, which are only assigned later in
        // onFindViews.
        mReceiver = new SmartDeviceDataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdevice.data.change");
        registerReceiver(mReceiver, filter);
    }
    
    @Override
    protected void onFindViews() {
        super.onFindViews();
        
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("中央热水系统");
        
        // The setpoint and its bounds are all set before initData, so the control view receives a
        // fully configured device.
        mDevice = new SmartDevice(this);
        DeviceEntity entity = new DeviceEntity();
        entity.setPrdtype("00000001");
        mDevice.setTptSetting(45);
        mDevice.setMinTptSetting(35);
        mDevice.setMaxTptSetting(60);
        mDevice.setDeviceEntity(entity);
        mDevice.setMock(true);
        controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
        controlView.initData(mDevice);
        
        mDegreeTv = (TextView) findViewById(R.id.degree);
        mInnerTv = (TextView) findViewById(R.id.inner);
        // The water temperature text is a fixed string and is not read from the device.
        mInnerTv.setText("水温40℃");
        setTempView();
    }
    
    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The "#.#" pattern keeps at most one decimal and drops a trailing zero. A setpoint of 45 or
     * 45.0 shows as "45", and 45.36 shows as "45.4".
     */
    protected void setTempView() {
        DecimalFormat df = new DecimalFormat("#.#");
        mDegreeTv.setText(df.format(mDevice.getTptSetting()));
    }
    
    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing it reads as false, so only the label is refreshed. The
            // control view is rebuilt only on an explicit refresh.
            boolean flag = intent.getBooleanExtra("refresh", false);
            if (flag) {
                controlView.initData(mDevice);
            }
            setTempView();
        }
        
    }
}
