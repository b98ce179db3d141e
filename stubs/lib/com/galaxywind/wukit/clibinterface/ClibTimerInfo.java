// Stand-in for the vendor's plug kit (com.galaxywind): a plug's timers.
package com.galaxywind.wukit.clibinterface;

import java.util.ArrayList;

public class ClibTimerInfo {
	public boolean is_support_period_timer;
	public ArrayList<ClibBaseTimer> timers = new ArrayList<ClibBaseTimer>();
}
