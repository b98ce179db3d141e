/*
 * Finds the device's IPv4 address as an eight-character hex string, which packet builders can
 * embed.
 */
package com.weltenia.api.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtils {

	/**
	 * 本机第一个非回环 IPv4 地址，4 字节十六进制（如 192.168.1.5 => C0A80105）；没有时为 00000000
	 */
	public static String getIpAddressHexString() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when there are no interfaces; the loop then
			// ends and the zero string is returned.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Loopback addresses and IPv6 addresses are skipped. The first address left
					// wins, in enumeration order.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return HexHelper.bytesToHexString(address.getAddress());
					}
				}
			}
		} catch (SocketException e) {
			Log4j.e("获取IP失败 " + e.getMessage());
		}
		return "00000000";
	}
}
