/*
 * Starts and releases all devices known to DeviceManager. Plugin devices are registered with the
 * application's kit by MAC and a shared password, and the returned handle is kept on the device so
 * releasePlguinDevices can later pass it to delDev. Other devices start themselves. Both methods
 * need the kit created in GlobalApplication.onCreate.
 */
package com.weltenia.smarthome;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.config.Constants;

import java.util.Iterator;
import java.util.Map;

public class GlobalDeviceListHandler {
	public static void releasePlguinDevices() {
		Map<String, SmartDevice> devMaps = DeviceManager.getAllSmartDevices();
		
		for (String mac : devMaps.keySet()) {
			SmartDevice device = devMaps.get(mac);

			if(device instanceof  PluginDevice){
				PluginDevice dev = (PluginDevice)device;
				GlobalApplication.getKit().delDev(dev.handle);
			}
		}
	}
	
	/** 启动所有设备 */
	public static void startAllSmartDevices() {
		Map<String, SmartDevice> map = DeviceManager.getAllSmartDevices();
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			String mac = it.next().toString();
			SmartDevice smartDevice = map.get(mac);
			if (smartDevice instanceof  PluginDevice){
				// Plugin devices get a fixed 16–30 range and start at 16 before they are
				// registered.
				smartDevice.setMinTptSetting(16.0f);
				smartDevice.setMaxTptSetting(30.0f);
				smartDevice.setTptSetting(16.0f);
				int handle = GlobalApplication.getKit().addDev(
						smartDevice.getDeviceEntity().getMac(), Constants.PASSWORD_PLUGIN);
				
				smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.START);
				smartDevice.handle=handle;
			}else{
				smartDevice.start();
			}

		}
	}
}
