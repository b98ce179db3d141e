/*
 * Demo hot water device with no behavior beyond SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 中央热水系统（演示）
 */
public class HotWaterDevice extends SmartDevice {

	public HotWaterDevice(Context context) {
		super(context);
	}
}
