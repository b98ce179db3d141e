// Stand-in for the vendor's plug kit (com.galaxywind): the air conditioner's settings
// (mode 0 auto, 1 cool, 2 dry, 3 fan, 4 heat; wind 0 auto, 1 strong, 2 middle, 3 weak; wind_direct 0 fixed, 1 swing).
package com.galaxywind.wukit.clibinterface;

public class ClibAirWorkStat {
	public boolean onoff;
	public byte mode;
	public byte temp;
	public byte wind;
	public byte wind_direct;
}
