/*
 * Returns a device MAC string, trying in turn a value cached in private preferences, the Wi-Fi
 * connection info, the first network interface with a non-empty hardware address, and finally a
 * fixed fallback. Whatever is found is cached back, so later calls return it without touching
 * Wi-Fi or the interfaces.
 */
package com.weltenia.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HardwareHelper {
	private static final String FILE_PREFERENCE="sotosdk.data";
	/**
	 * Preferences and editor are created lazily on the first call and reused afterwards, so the
	 * first caller's context decides which file is opened.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mEdit;
	
	/**
	 * 读取缓存的MAC地址；没有时取wifi MAC地址，再取不到就用网络接口的硬件地址代替
	 */
    public static String getMacAddress(Context context){
    	if(mSharedPreferences==null){
    		mSharedPreferences=context.getSharedPreferences(FILE_PREFERENCE, Context.MODE_PRIVATE);
        	mEdit=mSharedPreferences.edit();
    	}
    	
    	String mac=mSharedPreferences.getString("mac", "");
    	if(TextUtils.isEmpty(mac)){
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	        mac = info.getMacAddress();
    	}
    	if(TextUtils.isEmpty(mac)){
    		try {
				Enumeration<NetworkInterface> interfaces=NetworkInterface.getNetworkInterfaces();
				while(interfaces.hasMoreElements()){
					NetworkInterface ni=interfaces.nextElement();
					byte[] arr=ni.getHardwareAddress();
					String hex= HexHelper.bytesToHexString(arr);
					if(!TextUtils.isEmpty(hex)){
						mac=hex;
						break;
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
    	}
    	if(TextUtils.isEmpty(mac)){
    		mac="02:00:00:00:00:00";//取不到时同 WifiInfo 没有地址时的值
    	}
    	if(!TextUtils.isEmpty(mac)){
    		mEdit.putString("mac", mac).apply();
    	}
    	// Only the returned copy is reformatted: a stored "ab:cd:ef" comes back as "AB-CD-EF",
    	// while the cache keeps the value as it was found.
    	return mac.replace(':', '-').toUpperCase();
    }
}
