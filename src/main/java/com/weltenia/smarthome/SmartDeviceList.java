/*
 * Plain holder that groups devices under a group name, with a default device name and the adapter
 * that displays them.
 */
package com.weltenia.smarthome;

import android.widget.BaseAdapter;

import com.weltenia.api.device.SmartDevice;

import java.util.List;

public class SmartDeviceList {
	public String groupName;
	public String defaultDeviceName;
	
	public BaseAdapter deviceAdapter;
	public List<SmartDevice> deviceLists;
}
