// Stand-in for the MXCHIP EasyLink/FTC provisioning library (com.mxchip.ftc_service): the receiver of a device's configuration request.
package com.mxchip.ftc_service;

import java.net.Socket;

public interface FTC_Listener {
	void onFTCfinished(Socket sock, String jsonString);
}
