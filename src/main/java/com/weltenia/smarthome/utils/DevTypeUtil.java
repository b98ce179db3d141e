/*
 * Decides which socket model a device handle belongs to by asking the kit held by
 * GlobalApplication, through a lazily created synchronized singleton.
 */
package com.weltenia.smarthome.utils;

import com.galaxywind.wukit.support_devs.eh_wk.EhAirplugKit;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.GlobalApplication;

/**
 * 插座型号：带湿度传感器的为DEV_WUKONG_EH，其他为DEV_WUKONG
 */
public class DevTypeUtil {

    public enum DevType {
        DEV_WUKONG, DEV_WUKONG_EH
    }

    private static DevTypeUtil instance;

    public static synchronized DevTypeUtil getInstance() {
        if (instance == null) {
            instance = new DevTypeUtil();
        }
        return instance;
    }

    /**
     * 按已登录设备的句柄查询型号：只有EH插座有湿度信息
     */
    public DevType getDevType(int handle) {
        AirplugKit kit = GlobalApplication.getKit();
        // The result is EH only when the app's kit is an EhAirplugKit and it returns info for this
        // handle; a null kit or null info gives DEV_WUKONG.
        if (kit instanceof EhAirplugKit && ((EhAirplugKit) kit).ehacGetInfo(handle) != null) {
            return DevType.DEV_WUKONG_EH;
        }
        return DevType.DEV_WUKONG;
    }
}
