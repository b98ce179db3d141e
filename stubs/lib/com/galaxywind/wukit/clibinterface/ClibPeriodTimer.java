// Stand-in for the vendor's plug kit (com.galaxywind): a timer that switches on at its start and off after duration minutes.
package com.galaxywind.wukit.clibinterface;

public class ClibPeriodTimer extends ClibBaseTimer {
	public short duration;
}
