// Stand-in for the vendor's plug kit (com.galaxywind): a plug's power reading, in milliwatts.
package com.galaxywind.wukit.clibinterface;

public class ClibElecInfo {
	public int cur_milli_power;
}
