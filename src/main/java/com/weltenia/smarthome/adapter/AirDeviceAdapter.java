/*
 * Draws the per-row icons for air devices in the shared device list, setting the power switch
 * image and a mode image chosen by the device's mode code.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;

import java.util.List;

public class AirDeviceAdapter extends CommonDeviceListAdapter {

    public AirDeviceAdapter(Context context, List<SmartDevice> data) {
        super(context, data);
    }
    
    @Override
    protected void displayViews(SmartDevice device, ImageView modeImg, ImageView switchImg) {
        if(device.getPowerOn()) {
            switchImg.setImageResource(R.drawable.device_open);
        } else {
            switchImg.setImageResource(R.drawable.device_closed);
        }
        String mode = ((AirDevice)device).getMode();
        int[] arrays = new int[] {R.drawable.air_1_mode0,R.drawable.air_1_mode1,R.drawable.air_1_mode2,R.drawable.air_1_mode3};
        // Mode "FF" leaves the mode image as it was. Any other code is parsed as a decimal
        // integer, so "02" selects air_1_mode2 and "07" falls back to air_1_mode0. A non-numeric
        // code makes parseInt throw NumberFormatException.
        if(! mode.equals("FF")) {
            int modeValue = Integer.parseInt(mode);
            if(modeValue < arrays.length) {
                modeImg.setImageResource(arrays[modeValue]);
            } else {
                modeImg.setImageResource(arrays[0]);
            }
        }
    }
}
