/*
 * Maps a device object's runtime class to a default Chinese display name and a default drawable
 * resource. Both methods test `instanceof` in a fixed order and fall back to a generic name or the
 * first UFO drawable when nothing matches.
 */
package com.weltenia.smarthome.utils;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.youshang.R;

public class SmartDeviceAttrUtil {
    /**
     * The first matching `instanceof` test wins, so a class implementing several of these types
     * gets the earlier name. `HeatDevice` and `AirDevice` share one name. `PowerDistributer`,
     * which only the picture method tests, gets the unnamed fallback, as does a null device.
     */
    public static String getSmartDeviceDefName(SmartDevice device) {
        String defName = "未命名设备";
        if (device instanceof HeatDevice) {
            defName = "温控器";
        } else if (device instanceof AirDevice) {
            defName = "温控器";
        } else if (device instanceof BoilerDevice) {
            defName = "小松鼠壁挂炉";
        } else if (device instanceof PluginDevice) {
            defName = "航母温控";
        } else if (device instanceof RocDevice) {
            defName = "诺科壁挂炉";
        }
        return defName;
    }

    /**
     * Uses the same ordered `instanceof` chain as the name lookup, plus a `PowerDistributer` case.
     * Null or unmatched devices keep the initial drawable, which the heat and air branches also
     * return.
     */
    public static int getSmartDeviceDefPic(SmartDevice device) {
        int defPic = R.drawable.default_device_ufo_1;

        if (device instanceof HeatDevice) {
            defPic = R.drawable.default_device_ufo_1;
        } else if (device instanceof AirDevice) {
            defPic = R.drawable.default_device_ufo_1;
        } else if (device instanceof BoilerDevice) {
            defPic = R.drawable.listitem_boiler_ico;
        } else if (device instanceof PluginDevice) {
            defPic = R.drawable.default_gwdevice_0;
        } else if (device instanceof RocDevice) {
            defPic = R.drawable.listitem_boiler_ico;
        } else if (device instanceof PowerDistributer) {
            defPic = R.drawable.power_item_ico;
        }
        return defPic;
    }

}
