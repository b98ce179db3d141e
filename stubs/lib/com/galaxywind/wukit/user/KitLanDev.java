// Stand-in for the vendor's plug kit (com.galaxywind): a plug seen on the LAN (its LAN handle and serial number).
package com.galaxywind.wukit.user;

public class KitLanDev {
	public int handle;
	public long dev_sn;
}
