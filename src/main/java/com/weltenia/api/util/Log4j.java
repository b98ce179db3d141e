/*
 * Thin wrappers that send warning, info and error messages to android.util.Log under one fixed
 * tag.
 */
package com.weltenia.api.util;

import android.util.Log;

public class Log4j {
	private static final String tag = "2026";
	public static void w(String s){
		Log.w(tag, s);
	}
	public static void i(String s){
		Log.i(tag, s);
	}
	public static void e(String s){
		Log.e(tag, s);
	}
}
