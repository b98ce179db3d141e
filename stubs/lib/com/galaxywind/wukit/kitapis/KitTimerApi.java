// Stand-in for the vendor's plug kit (com.galaxywind): the timer calls of a plug kit.
package com.galaxywind.wukit.kitapis;

import com.galaxywind.wukit.clibinterface.ClibBaseTimer;
import com.galaxywind.wukit.clibinterface.ClibTimerInfo;

public interface KitTimerApi {
	ClibTimerInfo timerGetInfo(int handle);

	/** Id 0 adds a new timer, another id replaces that timer. 0 when done, negative on error. */
	int timerSet(int handle, ClibBaseTimer timer);

	int timerDelete(int handle, byte id);
}
