/*
 * Demo heating and cooling device with no behavior beyond SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 冷暖恒温系统（演示）
 */
public class LolutDemoDevice extends SmartDevice {

	public LolutDemoDevice(Context context) {
		super(context);
	}
}
