// Stand-in for the vendor's plug kit (com.galaxywind): a timer (id 0 = not yet added; week bit 0 = Monday … bit 6 = Sunday).
package com.galaxywind.wukit.clibinterface;

public class ClibBaseTimer {
	public byte id;
	public byte hour;
	public byte minute;
	public byte week;
	public boolean enable;
	public boolean onoff;
}
