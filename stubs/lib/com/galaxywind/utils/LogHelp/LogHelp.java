// Stand-in for the vendor's plug kit (com.galaxywind): its debug log switch and log call.
package com.galaxywind.utils.LogHelp;

import android.util.Log;

public class LogHelp {
	private static boolean debug = true;

	public static void SetAllDebugEnable(boolean enable) {
		debug = enable;
	}

	public static void logDebug(String msg) {
		if (debug)
			Log.d("wukit", msg);
	}
}
