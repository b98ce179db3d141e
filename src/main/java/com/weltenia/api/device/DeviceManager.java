/*
 * Keeps one process-wide map from key strings to SmartDevice objects and links combined devices to
 * single devices that share a MAC. getDevice builds the key from a MAC or IP and a slave number
 * with dashes removed. putDevice appends "0000" as the slave part, and putBaseDevice both stores
 * the device and updates the groupings.
 */
package com.weltenia.api.device;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备管理器
 *
 */
public class DeviceManager {
	/** 所有设备 */
	protected static final Map<String, SmartDevice> DEVICE_MAP = new ConcurrentHashMap<>();

	public static SmartDevice getSmartDevice(String key) {
		SmartDevice device = null;
		// Returns null when the key is absent.
		if (DEVICE_MAP.containsKey(key)) {
			device = DEVICE_MAP.get(key);
		}
		return device;
	}

	/**
	 * 获取设备
	 * @param macIp mac地址 / Ip地址
	 * @param slave 从设备编号
	 */
	public static SmartDevice getDevice(String macIp, String slave) {
		macIp = macIp.replace("-", "");
		slave = slave.replace("-", "");
		String key = macIp + slave;
		return getSmartDevice(key);
	}

	public static void putDevice(String key, SmartDevice device) {
		// A device stored with putDevice("AB", d) lands under "AB0000" and is found by
		// getDevice("AB", "0000").
		key += "0000";
		putBaseDevice(key, device);
	}

	/**
	 * Synchronized so two insertions cannot interleave their grouping scans; the map itself is
	 * concurrent for plain reads.
	 */
	public static synchronized void putBaseDevice(String key, SmartDevice device) {
		DEVICE_MAP.put(key, device);

		// 对组合适配器处理
		if (device instanceof MultiSmartDevice) { // 如果设置中的适配器是组合，把相符MAC的适配器放入到组合中

			MultiSmartDevice mult = (MultiSmartDevice) device;

			// 循环适配器列表，寻找与接收适配器相符MAC的适配器放入组合中
			Iterator<String> it = DEVICE_MAP.keySet().iterator();
			while (it.hasNext()) {
				String key_ = it.next();
				SmartDevice device_next = DEVICE_MAP.get(key_);
				String mac_next = device_next.getDeviceEntity().getMac();
				String mac_mult = mult.getDeviceEntity().getMac();

				boolean flag_mult = device_next instanceof MultiSmartDevice; // 是否为组合适配器
				boolean flag_contain = mult.getSmartDevices().contains(device_next); // 不重复

				// Combined devices, including this one, are skipped, and the contains check stops
				// duplicates on repeated insertion.
				if (mac_next.equals(mac_mult) && !flag_mult && !flag_contain) {
					mult.getSmartDevices().add(device_next); // 将适配器设到组合中
					device_next.setMultiSmartDevice(mult); // 将组合设到接收适配器中
				}
			}

		} else { // 接收到是单适配器，查找所有适配器并找出组合放入组合

			Iterator<String> it = DEVICE_MAP.keySet().iterator();
			while (it.hasNext()) {
				String key_ = it.next();
				SmartDevice device_next = DEVICE_MAP.get(key_);

				if (device_next instanceof MultiSmartDevice) { // 查找组合器

					MultiSmartDevice mult = (MultiSmartDevice) device_next;
					String mac_mult = device_next.getDeviceEntity().getMac();
					String mac_next = device.getDeviceEntity().getMac();

					boolean flag_contain = mult.getSmartDevices().contains(device); // 不重复

					if (mac_next.equals(mac_mult) && !flag_contain) {
						mult.getSmartDevices().add(device);
						device.setMultiSmartDevice(mult);
					}
				}
			}
		}
	}

	public static Map<String, SmartDevice> getAllSmartDevices() {
		// Returns the live map, so callers see and can change the registry directly.
		return DEVICE_MAP;
	}
}
