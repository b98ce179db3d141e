// Stand-in for the vendor's plug kit (com.galaxywind): the receiver of kit events (event id, handle, error/value).
package com.galaxywind.wukit.kits;

public interface WukitEventHandler {
	void callback(int event, int obj_handle, int err_no);
}
