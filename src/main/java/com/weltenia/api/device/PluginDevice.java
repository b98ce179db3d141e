/*
 * Socket strip device that adds nothing to SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 弱电/强电插排，由插座库（AirplugKit）控制，不走中继
 */
public class PluginDevice extends SmartDevice {

	public PluginDevice(Context context) {
		super(context);
	}
}
