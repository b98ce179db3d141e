// Stand-in for the Baidu location SDK (com.baidu.location): the location device. It reports the
// location a run gives it (setLocation), on the main thread, once per start; with none, nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation location;

	public static void setLocation(BDLocation where) {
		location = where;
	}

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		final BDLocation fix = location;
		if (fix == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				if (started)
					l.onReceiveLocation(fix);
		});
	}

	public void stop() {
		started = false;
	}
}
