/*
 * Moves the phone's Wi-Fi onto the device's own access point named by SSID and reports the outcome
 * through a Callback. connectToDevice returns at once when already connected. Otherwise it scans
 * on a new thread once per second, up to MAX_SEARCH_AP_RETRY times. Before switching it broadcasts
 * "network.close", adds and enables an open or secured configuration, then polls the connection
 * info until an IP address appears on that SSID. Comparisons use the quoted SSID form that
 * WifiInfo reports, and callbacks may run on the scan thread. Helpers also join any network with a
 * password.
 */
package com.weltenia.api.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WIFI管理类<br/>
 * <br/>
 * 控制手机连接指定的wifi, 还有判断是否已经连接到了特定的AP
 *
 */
public class APModeManager {
    /**
     * Public and mutable; every check and connect method reads it at call time.
     */
    public static String SSID = "2026_dev_ap";

    private WifiManager mWifiManager;
    private Context mContext;
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /**
     * With one-second sleeps between misses this allows about 30 seconds of scanning.
     */
    public static final int MAX_SEARCH_AP_RETRY = 30;


    public APModeManager(Context con) {
        mContext = con;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * 判断Wifi是否打开
     *
     * @return
     */
    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 获取热点的加密方式
     *
     * @param result
     * @return
     */
    public int getSecurity(ScanResult result) {
        // Checked in the order WEP, PSK, EAP, so capabilities naming both PSK and EAP give PSK;
        // none of them means an open network.
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * 获取手机目前连接的IP地址
     *
     * @return
     */
    public int getCurrentIpAddressConnectedInt() {
        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        // 0 stands for both missing connection info and no assigned address.
        return connectionInfo == null ? 0 : connectionInfo.getIpAddress();
    }

    /**
     * 判断WiFi是否连接到2026_dev_ap
     *
     * @return true 已经连接到2026_dev_ap
     */
    public boolean isDeviceApConnected() {
        if (!mWifiManager.isWifiEnabled())
            return false;
        // getSsid returns "" until an IP is assigned, so an association still waiting for its
        // address counts as not connected.
        return getSsid().equals("\"" + SSID + "\"");
    }

    /**
     * 扫描指定热点的信息
     */
    public ScanResult getApInfoByScan(String ssid) {
        String ssidByQute = "\"" + ssid + "\"";
        // startScan only requests a scan; the results read right after may be from an earlier
        // scan, and later calls from connectToDevice pick up newer ones.
        mWifiManager.startScan();
        List<ScanResult> wifiList = mWifiManager.getScanResults();
        if (wifiList != null && !wifiList.isEmpty()) {
            for (ScanResult ap : wifiList) {
                // Both bare and quoted forms are accepted, since the reported SSID may carry
                // quotes.
                if (ap.SSID != null && (ap.SSID.equals(ssid) || ap.SSID.equals(ssidByQute)))
                    return ap;
            }
        }

        return null;
    }

    /**
     * 断开服务器的TCP连接
     */
    protected void noticeTcpShutdown() {
        Intent intent = new Intent();
        intent.setAction("network.close");
        // The broadcast is not limited to a package.
        mContext.sendBroadcast(intent);
    }

    /**
     * 给设备的本地热点发出连接请求<br/>
     * <br/>
     * 1.搜索设备的热点<br/>
     * 2.发出连接请求<br/>
     *
     * @param callback
     */
    public void connectToDevice(final Callback callback) {
        if (!mWifiManager.isWifiEnabled()) {
            Log4j.e("WIFI已关闭");
            callback.onFail(null);
            return;
        }

        String ssidByQute = "\"" + SSID + "\"";
        // Already on the device AP with an address: success is reported synchronously on the
        // calling thread and no scan runs.
        if (getSsid().equals(ssidByQute))
            callback.onSuccess(null);
        else {
            //新起线程扫描热点,耗时，需要时异步的
            new Thread() {
                @Override
                public void run() {
                    int retry = 0;
                    do {
                        ScanResult deviceAP = getApInfoByScan(SSID);
                        Log4j.i("获取2026_dev_ap");
                        if (deviceAP != null) {
                            // The close notice goes out before joining the AP, as the phone is
                            // about to leave its current network.
                            noticeTcpShutdown();
                            int security = getSecurity(deviceAP);
                            // An empty password means open and WEP configurations get no key and
                            // PSK gets no pre-shared key.
                            boolean result = configWifi(SSID, "", security);
                            Log4j.i("连接 2026_dev_ap  " + result);
                            if (result) {
                                waitForIpConfig(callback);
                            } else
                                callback.onFail(null);
                            // Only one connection attempt is made per found AP; waitForIpConfig
                            // then blocks this thread for up to 15 seconds.
                            return;
                        }
                        try {
                            sleep(1000);
                            // The counter advances only after a full sleep, so an interrupted
                            // sleep repeats the attempt without counting it.
                            retry++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (retry < MAX_SEARCH_AP_RETRY);

                    Log4j.w("没有搜索到2026热点");
                    callback.onFail(null);
                }
            }.start();
        }
    }

    /**
     * 等待配网成功<br/>
     * <br/>
     * 配网成功的判断：<br/>
     * 1.SSID不为null<br/>
     * 2.IP地址不为0。IP地址为0时，有可能是刚刚断开，或是刚刚连上<br/>
     *
     * @param callback
     */
    public void waitForIpConfigOK(final Callback callback) {
        // 150 polls at 100 ms each is about 15 seconds. This blocks the calling thread. On timeout
        // onFail is called.
        int retry = 150;
        boolean result_success = false;//标记是否成功拿到ip

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        while (retry > 0) {
            // Any missing info, SSID or address counts as not ready; setting retry to 0 on success
            // ends the loop after one onSuccess.
            if (wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getIpAddress() == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry--;
            } else {
                retry = 0;//说明连接成功
                result_success = true;
                //睡眠1000比较安全
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(null);
            }
            wifiInfo = mWifiManager.getConnectionInfo();
        }
        if (!result_success)
            callback.onFail(null);
    }

    /**
     * 等待ip地址稳定，取得ip地址
     *
     * @param callback
     */
    private void waitForIpConfig(final Callback callback) {
        // Same 15-second budget and onFail on timeout as waitForIpConfigOK, but the SSID must also
        // be the device AP.
        int retry = 150;

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        Log4j.e("2026_dev_ap 分配 ip...");

        boolean result_success = false;//标记是否成功拿到ip

        while (retry > 0) {
            //确保ip已经拿到
            if (wifiInfo != null
                    && wifiInfo.getSSID() != null
                    && wifiInfo.getIpAddress() != 0
                    && getSsid().equals("\"" + SSID + "\"")
                    ) {
                retry = 0;
                result_success = true;
                callback.onSuccess(null);
            } else {
                Log4j.e("no 2026_dev ip...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry--;
            }
            wifiInfo = mWifiManager.getConnectionInfo();
        }

        if (!result_success)//是否取到ip={没有在限定时间内取到ip地址，认为连接失败}
            callback.onFail(null);
    }

    /**
     * 获取当前连接的wifi信息
     *
     * @return 如果为"", 说明没有连接wifi。否则连接wifi.
     */
    public String getSsid() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // A zero IP address is treated like no connection, so a half-connected link yields "".
        if (wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getIpAddress() == 0)
            return "";
        else
            return wifiInfo.getSSID();
    }

    /**
     * 获取当前连接的wifi信息，去除双引号<br/>
     *
     * @return "" 说明没有连接wifi。否则连接wifi.
     */
    public String getSsidNoQute() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getIpAddress() == 0)
            return "";
        else {
            String ssid = wifiInfo.getSSID();
            // Only a quoted name is stripped of its first and last characters; an unquoted SSID
            // yields "".
            if (ssid.startsWith("\""))
                return ssid.substring(1, ssid.length() - 1);
        }
        return "";
    }

    /**
     * 手机连接网络
     *
     * @param ssid
     * @param pwd
     */
    public boolean configWifi(String ssid, String pwd) {
        // Defaults to WPA-PSK security.
        return configWifi(ssid, pwd, SECURITY_PSK);
    }

    /**
     * 手机连接网络
     *
     * @param ssid
     * @param pwd
     * @param security
     */
    public boolean configWifi(String ssid, String pwd, int security) {
        WifiConfiguration proConfig = new WifiConfiguration();
        proConfig.SSID = "\"" + ssid + "\"";
        setConfig(security, proConfig, pwd);
        // addNetwork returns -1 on failure, in which case enableNetwork is skipped; true only
        // tells that the configuration was added, and enabling with true lets it take over from
        // other networks.
        int netID = mWifiManager.addNetwork(proConfig);
        boolean result_ok = true;

        if (netID == -1) {
            Log4j.e("网络配置失败");
            result_ok = false;
        } else {
            mWifiManager.enableNetwork(netID, true);
        }

        return result_ok;
    }

    private void setConfig(int security, WifiConfiguration wifiConfiguration, String password) {
        switch (security) {
            case SECURITY_NONE:
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case SECURITY_WEP:
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (password.length() != 0) {
                    int length = password.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        wifiConfiguration.wepKeys[0] = password;
                    } else {
                        wifiConfiguration.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;

            case SECURITY_PSK:
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (password.length() != 0) {
                    // Exactly 64 hex digits is a raw key; anything else is quoted as a passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = password;
                    } else {
                        wifiConfiguration.preSharedKey = '"' + password + '"';
                    }
                }
                break;

            case SECURITY_EAP:
                // Only key management is set for EAP; no credentials are configured.
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                break;
        }
    }
}
