/*
 * A SmartDevice that also holds a list of child SmartDevice objects, which PowerDistributer walks
 * to find HeatDevice entries.
 */
package com.weltenia.api.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 本身是一个 {@link SmartDevice}，然后包含多个 {@link SmartDevice}
 */
public class MultiSmartDevice extends SmartDevice {

    private List<SmartDevice> mDevices = new ArrayList<SmartDevice>();

    public MultiSmartDevice(Context ctx) {
        super(ctx);
    }

    public List<SmartDevice> getSmartDevices() {
        return mDevices;
    }

    /**
     * Stores the given list reference itself.
     */
    public void setSmartDevices(List<SmartDevice> devices) {
        this.mDevices = devices;
    }
}
