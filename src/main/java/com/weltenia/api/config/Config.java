/*
 * Holds the server MAC that every session packet is addressed to.
 */
package com.weltenia.api.config;

public class Config {

	/** 服务器MAC，初始化回应之前为 000000000000 */
	public static String SERVER_MAC = "000000000000";
}
