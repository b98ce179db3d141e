// Stand-in for the vendor's plug kit (com.galaxywind): what the plug model with a humidity sensor reports besides.
package com.galaxywind.wukit.clibinterface;

public class ClibEhAirplugInfo {
	public int temp_humidity;
}
