// Stand-in for the MXCHIP EasyLink/FTC provisioning library (com.mxchip.ftc_service): the Wi-Fi
// settings radio. It transmits nothing, so no device ever calls the listener back.
package com.mxchip.ftc_service;

public class FTC_Service {
	public void transmitSettings(String ssid, String pwd, int ipAddress, FTC_Listener listener) {
	}

	public void stopTransmitting() {
	}
}
