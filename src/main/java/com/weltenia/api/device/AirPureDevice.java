/*
 * Demo air purification device with no behavior beyond SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 空气净化系统（演示）
 */
public class AirPureDevice extends SmartDevice {

	public AirPureDevice(Context context) {
		super(context);
	}
}
