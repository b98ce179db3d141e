/*
 * Shows a heating and cooling thermostat screen for a device fetched from DeviceManager. The key
 * is built from the "mac" and "slaveMac" intent extras. onInit sets the layout and registers a
 * receiver for "smartdevice.data.change". onFindViews resolves the device, binds it to
 * ThermalControlView and shows its setpoint. Each broadcast refreshes the setpoint label, and
 * re-initialises the control view when its "refresh" extra is true. The receiver is unregistered
 * in onDestroy.
 */
package com.weltenia.smarthome.activity.beijing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import java.text.DecimalFormat;

public class LolutDemoActivity extends BaseActivity {

    protected String mDeviceMac;
    protected String mSlaveMac;
    
    protected ThermalControlView controlView;
    protected SmartDeviceDataChangeReceiver mReceiver;
    protected SmartDevice mDevice;
    
    protected TextView mDegreeTv;
    protected TextView mInnerTv;
    
    private ActionBar mActionBar;
    
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_lulot_demo);
        // The receiver is registered here but reads mDevice and mDegreeTv, which are only set in
        // onFindViews. The unregister call in onDestroy must stay paired with this one.
        mReceiver = new SmartDeviceDataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdevice.data.change");
        registerReceiver(mReceiver, filter);
    }
    
    @Override
    protected void onFindViews() {
        super.onFindViews();
        
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("冷暖恒温系统");
        
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        
        // Both extras must be present, since replace on a null String throws NullPointerException.
        // Dashes are removed and the two parts are joined, so mac "12-34" with slaveMac "FF-FE"
        // gives the key "1234FFFE".
        String key = mDeviceMac.replace("-", "")+mSlaveMac.replace("-", "");
        mDevice = DeviceManager.getSmartDevice(key);

        controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
        controlView.initData(mDevice);
        
        mDegreeTv = (TextView) findViewById(R.id.degree);
        mInnerTv = (TextView) findViewById(R.id.inner);
        // The room temperature text is a fixed string and is not read from the device.
        mInnerTv.setText("室温20℃");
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
     * The "#.#" pattern keeps at most one decimal without a trailing zero. A setpoint of 20 shows
     * as "20", and 20.36 shows as "20.4".
     */
    protected void setTempView() {
        DecimalFormat df = new DecimalFormat("#.#");
        mDegreeTv.setText(df.format(mDevice.getTptSetting()));
    }
    
    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so the label updates on every broadcast. The
            // control view is re-initialised only when refresh is true.
            boolean flag = intent.getBooleanExtra("refresh", false);
            if (flag) {
                controlView.initData(mDevice);
            }
            setTempView();
        }
        
    }
}
