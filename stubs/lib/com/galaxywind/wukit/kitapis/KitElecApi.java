// Stand-in for the vendor's plug kit (com.galaxywind): the power-reading call of a plug kit.
package com.galaxywind.wukit.kitapis;

import com.galaxywind.wukit.clibinterface.ClibElecInfo;

public interface KitElecApi {
	ClibElecInfo elecGetInfo(int handle);
}
