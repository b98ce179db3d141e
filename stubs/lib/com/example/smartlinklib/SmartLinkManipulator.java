// Stand-in for the HiFlying SmartLink provisioning library (com.example.smartlinklib): the Wi-Fi
// settings radio. It transmits nothing and reports nothing by itself.
package com.example.smartlinklib;

import android.content.Context;

public class SmartLinkManipulator {
	public interface ConnectCallBack {
		void onConnectTimeOut();

		void onConnectOk();

		void onConnect(ModuleInfo moduleInfo);
	}

	private static SmartLinkManipulator instance;

	public static synchronized SmartLinkManipulator getInstence() {
		if (instance == null)
			instance = new SmartLinkManipulator();
		return instance;
	}

	public void setConnection(String ssid, String pwd, Context context) {
	}

	public void Startconnection(ConnectCallBack callback) {
	}

	public void StopConnection() {
	}
}
