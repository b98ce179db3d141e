/*
 * Demo water purification device with no behavior beyond SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 水净化系统（演示）
 */
public class WaterPureDevice extends SmartDevice {

	public WaterPureDevice(Context context) {
		super(context);
	}
}
