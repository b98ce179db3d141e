/*
 * Gathers app-wide constants: scratch image file paths, activity request codes, preference keys,
 * broadcast action names and image size limits in bytes.
 */
package com.weltenia.smarthome.config;

import com.weltenia.smarthome.utils.FileUtil;
import com.weltenia.smarthome.utils.SDcardUtil;

public class Constants {

	/**
	 * These paths are built during class initialization, so the first use of Constants calls
	 * getImageCachePath and creates the cache folder as a side effect.
	 */
	public static final String DISH_TMP_FILE = getImageCachePath() + "dish_tmp.jpg";
	public static final String DISH_CROP_FILE = getImageCachePath() + "dish_crop.jpg";
	public static final String COMPRESS_TMP_FILE = getImageCachePath() + "dish_compress.jpg";

	/**
	 * Distinct request codes keep the result of each started activity apart in onActivityResult.
	 */
	public static final int REQUEST_SELECT_GROUP = 10000;
	public static final int REQUEST_MOVE_GROUP = 10001;
	public static final int REQUEST_SCAN = 10002;

	public static final String PREF_USERNAME = "username";
	public static final String PREF_USERID = "userid";
	public static final String PREF_PWD = "password";
	
	public static final String PASSWORD_PLUGIN_DEFAULT = "123456";
	public static final String PASSWORD_PLUGIN = "202626";
	
	/**
	 * SmartDevice集合变化广播
	 */
	public static final String BRPADCASE_SMARTDEVICE_CHANGED = "smartdevice.count.changed";

	/**
	 * 广播定位消息
	 */
	public static final String BROADCAST_MSG_BAIDU_LOC = "baidu.location";

	/**
	 * 广播新设备加入消息
	 */
	public static final String BROADCAST_NEW_DEVICE_ADDED = "smartdevice.added.notify";

	/**
	 * 裁剪照片大小限制
	 */
	public static final int MAX_CROP_IMG_LIMIT = 1024*1024;
	
	/**
	 * 上传照片大小限制
	 */
	public static final int MAX_UPLOAD_IMG_LIMIT = 5*1024*1024;

	/**
	 * Joins the storage root from SDcardUtil with a fixed subfolder, ending in a slash so file
	 * names can be appended directly, and creates the folder if it is missing.
	 */
	static String getImageCachePath() {
		String imageCachePath = SDcardUtil.getRoot().getAbsolutePath()+"/2026/app/pics/";
		FileUtil.createDirIfMissed(imageCachePath);
		return imageCachePath;
	}
}
