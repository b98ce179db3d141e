/*
 * Wraps one private SharedPreferences file behind a singleton.
 */
package com.weltenia.smarthome.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（SharedPreferences）
 */
public class PfUtil {
	private static final String PREF_NAME = "smarthome";
	private static PfUtil instance;
	private SharedPreferences mPref;

	public static synchronized PfUtil getInstance() {
		if (instance == null) {
			instance = new PfUtil();
		}
		return instance;
	}

	/**
	 * Must run before any getter or putter, since mPref stays null until then.
	 */
	public void init(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background, but a get right after sees the new value.
		mPref.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPref.edit().putInt(key, value).apply();
	}
}
