/*
 * Specialises CommonDeviceListAdapter for heating devices by supplying how the power and mode
 * icons are drawn, leaving everything else to the base class.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;

import java.util.List;

public class HeatDeviceAdapter extends CommonDeviceListAdapter{

    public HeatDeviceAdapter(Context context, List<SmartDevice> devices) {
        super(context, devices);
    }


    /**
     * Casts every item to HeatDevice, so the list must hold only HeatDevice objects. Only the mode
     * strings "00", "01", "03" and "04" set an icon. Any other string leaves the mode view as it
     * was.
     */
    @Override
    protected void displayViews(SmartDevice item, ImageView modeView, ImageView switchView) {
        if (item.getPowerOn()) {
            switchView.setImageResource(R.drawable.device_open);
        } else {
            switchView.setImageResource(R.drawable.device_closed);
        }
        String mode = ((HeatDevice)item).getMode();
        if (mode.equals("00")) {
            modeView.setImageResource(R.drawable.warm_1_mode0);
        } else if (mode.equals("01")) {
            modeView.setImageResource(R.drawable.warm_1_mode1);
        } else if (mode.equals("03")) {
            modeView.setImageResource(R.drawable.warm_1_mode3);
        } else if (mode.equals("04")) {
            modeView.setImageResource(R.drawable.warm_1_mode4);
        }
    }

}
