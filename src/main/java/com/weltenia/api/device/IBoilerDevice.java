/*
 * Common view of boilers used by list rows: status, on/off, switching and current temperature.
 */
package com.weltenia.api.device;

/**
 * 壁挂炉：列表中显示与开关用到的共同部分
 */
public interface IBoilerDevice {

	AbstractSmartDevice.DeviceStatus getStatus();

	boolean isStatusOnOff();

	void open(boolean status);

	int getTempActive();
}
