/*
 * Holds the base addresses for server requests and the content-type strings for JSON, form-encoded
 * and multipart request bodies.
 */
package com.weltenia.smarthome.config;

public class Api {

	public static final String api_pragram = "http://api.app-vendor.example/";
	public static final String api = "http://api.app-vendor.example/v1/";

	private static final String API_LOCAL = "http://192.168.10.129:8080/doris/v1/";

	private static final String API_ONLINE = "http://api.app-vendor.example/v1/";

	private static final String API_ONLINE_DEXIANG = "http://api-dx.app-vendor.example/v1/";

	/**
	 * These values are the standard MIME type names sent in a Content-Type header.
	 */
	public static final String MINE_TYPE_JSON = "application/json";
	public static final String MINE_TYPE_POST = "application/x-www-form-urlencoded";
	public static final String MINE_TYPE_FILE = "multipart/form-data";
}
