// Stand-in for the vendor's plug kit (com.galaxywind): the kit for the plug model with a humidity
// sensor (a plug the run marks eh), which also drives the plain plugs.
package com.galaxywind.wukit.support_devs.eh_wk;

import com.galaxywind.wukit.clibinterface.ClibEhAirplugInfo;
import com.galaxywind.wukit.support_devs.wukong.AirplugKit;

public class EhAirplugKit extends AirplugKit {
	private static EhAirplugKit instance;

	public static synchronized EhAirplugKit getInstance_2() {
		if (instance == null)
			instance = new EhAirplugKit();
		return instance;
	}

	/** The humidity reading; null when the handle is not logged in or its plug has no humidity sensor. */
	public ClibEhAirplugInfo ehacGetInfo(int handle) {
		Plug p = plugOf(handle);
		if (p == null || !p.eh)
			return null;
		ClibEhAirplugInfo info = new ClibEhAirplugInfo();
		info.temp_humidity = p.humidity;
		return info;
	}
}
