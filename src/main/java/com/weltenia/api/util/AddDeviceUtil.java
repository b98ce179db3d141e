/*
 * Adds a device to the home Wi-Fi in one of two ways. In AP mode the phone joins the device's own
 * access point, broadcasts the SSID and password to it, waits for its feedback, then moves back to
 * the target network. In one-key mode the FTC and SmartLink transmitters run while a thread
 * broadcasts an encrypted one-key packet every second until feedback arrives or 60 seconds pass.
 * UDP sends, TCP shutdown and the final result all travel as broadcasts limited to this package,
 * and one BroadcastReceiver collects the device's feedback into shared fields that the worker
 * threads read.
 */
package com.weltenia.api.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.mxchip.ftc_service.FTC_Listener;
import com.mxchip.ftc_service.FTC_Service;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.service.BindService;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备
 * 支持AP和一键配置两种模式
 */
public class AddDeviceUtil {
    private static final String TAG = AddDeviceUtil.class.getSimpleName();

    /**
     * mEasyLinkManager and smartLink are created anew by each one-key attempt and are null before
     * the first one; the receiver and the timeout loop check for null before stopping them.
     */
    private FTC_Service mEasyLinkManager = null;
    private APModeManager mApModeManager = null;
    private SmartLinkManipulator smartLink = null;

    public static final int TYPE_AP = 0;
    /**
     * add treats every type other than TYPE_AP as one-key.
     */
    public static final int TYPE_ONEKEY = 1;
    /** Where the AP-mode and one-key packets go; runs and tests on this machine set 127.0.0.1. */
    public static String BROADCAST_ADDRESS = "255.255.255.255";

    private int mType;
    private String ssidFieldTxt, passwdText;
    /**
     * Volatile because the receiver writes it on the main thread while the one-key polling thread
     * reads it; the first one-key feedback sets it, and later feedback is then logged as a
     * duplicate.
     */
    protected volatile boolean mOneKeyFeedbacked;

    /**
     * When the FTC service reports a finished exchange, answers the device's socket with a minimal
     * HTTP 200 JSON reply and closes it; a null socket is ignored and write errors are only
     * printed.
     */
    final FTC_Listener listener = new FTC_Listener() {
        @Override
        public void onFTCfinished(Socket sock, String jsonString) {
            if (sock != null) {
                try {
                    String configString = "{ }";
                    // The body is ASCII, so its character count equals the byte count the
                    // Content-Length header must carry; "{ }" gives 3.
                    int contentLength = configString.length();
                    OutputStream oStream = sock.getOutputStream();
                    String outString = "HTTP/1.1 200 OK\r\n" + "Content-Type: application/json\r\n" + "Content-Length: " + contentLength + "\r\n" + "Connection: keep-alive\r\n" + "\r\n" + configString;
                    oStream.write(outString.getBytes());
                    oStream.close();
                    sock.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Every callback is empty: one-key success is detected through the
     * com.smarthome.action_add_device broadcast instead, and failure through the 60-second timeout
     * in sendByEasylink.
     */
    SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {
        @Override
        public void onConnectTimeOut() {
        }

        @Override
        public void onConnectOk() {
        }

        @Override
        public void onConnect(ModuleInfo moduleInfo) {
        }
    };

    private Context mContext;

    /**
     * Registers the receiver for the Wi-Fi state actions and both feedback actions, then starts
     * BindService; each instance must call stop later to unregister.
     */
    public AddDeviceUtil(Context context, int type) {
        this.mContext = context;
        this.mType = type;
        mApModeManager = new APModeManager(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.smarthome.action_add_device");
        intentFilter.addAction("com.smarthome.action_add_device_ap");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
        mContext.startService(new Intent(mContext, BindService.class));
    }

    private String mDeviceMac, mDeviceType, mDeviceVCode;

    /**
     * Stores the credentials in fields, because the SmartLink path reads ssidFieldTxt and
     * passwdText, then dispatches on the type given to the constructor.
     */
    public void add(String ssid, String pwd) {
        ssidFieldTxt = ssid;
        passwdText = pwd;
        if (mType == TYPE_AP) {
            this.connectDeviceByApMode(this.ssidFieldTxt, this.passwdText);
        } else {
            try {
                sendByEasylink(ssid, pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendByEasylink(String ssid, String pwd) throws Exception {
        // Cleared before the transmitters start, so feedback from an earlier run cannot end this
        // one.
        mOneKeyFeedbacked = false;
        try {
            mEasyLinkManager = new FTC_Service();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            smartLink = SmartLinkManipulator.getInstence();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setConnection reads the fields that add sets, so this method must be reached through
        // add.
        smartLink.setConnection(ssidFieldTxt, passwdText, mContext);
        smartLink.Startconnection(callback);
        APModeManager amgr = new APModeManager(this.mContext);
        // The phone's current IP, as an int, goes to the FTC transmitter so the device can open
        // the socket that listener answers.
        int ipInteger = amgr.getCurrentIpAddressConnectedInt();
        mEasyLinkManager.transmitSettings(ssid, pwd, ipInteger, listener);
        final long startTime = System.currentTimeMillis();
        // Each pass returns at once if feedback has arrived. After 60 s it stops both transmitters
        // and broadcasts failure; otherwise it sleeps one second and broadcasts a fresh one-key
        // packet to port 10000. Because the checks come before the sleep, the first packet goes
        // out about one second after start.
        new Thread() {
            public void run() {
                while (true) {
                    long curTime = System.currentTimeMillis();
                    long diffTime = (curTime - startTime) / 1000l;
                    if (mOneKeyFeedbacked) return;
                    if (diffTime >= 60 && !mOneKeyFeedbacked) {
                        if (mEasyLinkManager != null) {
                            mEasyLinkManager.stopTransmitting();
                        }
                        if (smartLink != null) {
                            smartLink.StopConnection();
                        }
                        sendMessageAddDeviceFailed();
                        break;
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String mac = HardwareHelper.getMacAddress(mContext);
                    Log4j.e("mac = " + mac);
                    // Only hyphens are removed; any other characters in the MAC reach the packet
                    // builder unchanged.
                    if (mac.contains("-")) {
                        mac = mac.replace("-", "");
                    }
                    String sendStr = createOneKeyPacket(mac);
                    sendUdpDatagram(sendStr, BROADCAST_ADDRESS, 10000);
                }
            }
        }.start();
    }

    public void stop() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so call this once per instance.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    protected void connectDeviceByApMode(String ssid, String pwd) {
        // Choosing the device's own access point as the target network is refused, with a prompt
        // to pick another Wi-Fi.
        if (ssid.equals(APModeManager.SSID)) {
            toast("请重新选择要连接的WIFI");
        } else {
            // Reset before joining the device AP so the sendPacket timer waits for fresh AP
            // feedback.
            mAPPacketReceived = false;
            Callback callback = new Callback() {
                @Override
                public void onSuccess(Object result) {
                    // 向设备下发WIFI配置数据
                    sendPacket(ssid, pwd);
                }

                @Override
                public void onFail(Object result) {
                    sendMessageAddDeviceFailed();
                }

            };
            mApModeManager.connectToDevice(callback);
        }
    }

    /**
     * Asks, through a broadcast limited to this package, for the TCP channel to be closed; one-key
     * mode skips this.
     */
    protected void noticeTcpShutdown() {
        if (mType != TYPE_ONEKEY) {
            Intent intent = new Intent();
            intent.setAction("network.close");
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * The first 16 hex characters (8 bytes) form the header: a 2-byte length, the token, then a
     * 2-byte CRC. Index 12 lands on the CRC placeholder only when Constants.APP_TOKEN is 8 hex
     * characters.
     */
    static String createOneKeyPacket(String sourceMac) {
        StringBuffer sb = new StringBuffer();
        // packet length placeholder
        sb.append("0000");
        sb.append(Constants.APP_TOKEN);
        // crc placeholder
        sb.append("0000");
        sb.append("02");
        sb.append("000000000000");
        // source mac
        sb.append(sourceMac);
        sb.append("000133FF00");
        // With an 8-character token and a 12-character MAC the string holds 52 hex characters, so
        // byteCount is 26, partHigh 0 and partLow 26; the length covers the whole packet, header
        // included.
        int byteCount = sb.length() / 2;
        int partHigh = byteCount / 256;
        int partLow = byteCount % 256;
        // set the packet length
        sb.replace(0, 2, HexHelper.DecConvertHex(partHigh));
        sb.replace(2, 4, HexHelper.DecConvertHex(partLow));
        // CRC16 is taken over the plaintext after the header and written into header bytes 6 and 7
        // before any encryption.
        String strNeedCrc = sb.toString().substring(16);
        sb.replace(12, 16, HexHelper.bytesToHexString(
                CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
        String rawStr = sb.toString();
        // 8 bytes head, left unencrypted
        String header = rawStr.substring(0, 16);

        // Only the body is encrypted, keyed with the token bytes, so the length and CRC in the
        // header stay readable.
        String encryptPart = rawStr.substring(16, rawStr.length());
        byte[] encryptBytes = HexHelper.hexStringToBytes(encryptPart);
        String encryptStr = HexHelper.bytesToHexString(
                VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), encryptBytes));
        String result = new StringBuilder(header).append(encryptStr).toString();
        return result;
    }

    /**
     * AP模式下发送给设备的WIFI账号数据包
     */
    static String createAPAccount(String sourceMac,
                                  String ssid, String pwd) {
        // Layout: a fixed 8-byte header, the sender MAC, type byte 01, one byte each for the SSID
        // and password lengths counted in UTF-8 bytes, then the raw bytes of both.
        StringBuffer sb = new StringBuffer();
        String hexHeader = DataTypeConverter.bytesToHexString(new byte[]
                {0x32, 0x30, 0x32, 0x36, 0x41, 0x50, 0x43, 0x47});
        sb.append(hexHeader);
        sb.append(sourceMac);
        sb.append("01");
        int lenSsid = 0, lenPWd = 0;
        byte[] byteSsid = null, bytePwd = null;
        try {
            byteSsid = ssid.getBytes("UTF-8");
            bytePwd = pwd.getBytes("UTF-8");
            lenSsid = byteSsid.length;
            lenPWd = bytePwd.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, SSID "home" and password "12345678" append "04" then "08", followed by 24
        // hex digits of their bytes.
        sb.append(DataTypeConverter.DecConvertHex(lenSsid));
        sb.append(DataTypeConverter.DecConvertHex(lenPWd));
        sb.append(DataTypeConverter.bytesToHexString(byteSsid));
        sb.append(DataTypeConverter.bytesToHexString(bytePwd));
        return sb.toString();
    }

    /**
     * Set by the receiver on AP feedback and read by the sendPacket timer to decide whether to
     * keep waiting.
     */
    boolean mAPPacketReceived = false;// 是否收到设备AP反馈
    private boolean mSmartDeviceOnline = false;
    private int queryCount = 0;
    private int queryMax = 30;

    /**
     * Each timer tick sends the account packet twice to port 44444. It then waits for AP feedback,
     * finishes, or switches the phone to the target Wi-Fi. If max_retry_count ticks pass without
     * finishing, it reports failure.
     */
    protected void sendPacket(final String ssid, final String pwd) {
        try {
            String mac = HardwareHelper.getMacAddress(mContext);
            Log4j.e("mac = " + mac);
            if (mac.contains("-")) {
                mac = mac.replace("-", "");
            }
            final String payload = createAPAccount(mac, ssid, pwd);
            // Reset so every call gets the full retry budget.
            count = 0;
            Log4j.e("sendPacket, length = " + payload.length());
            //关闭TCP通道
            noticeTcpShutdown();
            // Timer.schedule with a period runs at fixed delay, so with the one-second sleep
            // inside a tick, ticks start about 2 s apart and 20 ticks last roughly 40 s.
            Timer time = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (count < max_retry_count) {
                        count++;
                        sendUdpDatagram(payload, BROADCAST_ADDRESS, 44444);
                        sendUdpDatagram(payload, BROADCAST_ADDRESS, 44444);
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        WifiManager wifiManager = mApModeManager.getWifiManager();
                        // With Wi-Fi off, the tick only logs a warning, but it still counts
                        // against the retry budget.
                        if (!wifiManager.isWifiEnabled()) {
                            Log4j.w("WIFI已关闭，请检查");
                        } else {
                            // While the phone is still on the device AP without feedback, return
                            // ends only this tick; the next tick sends the packet again.
                            if (mApModeManager.isDeviceApConnected()) {
                                if (!mAPPacketReceived) {
                                    Log4j.e("wait for ap feedback...");
                                    return;
                                } else {
                                    try {
                                        Thread.sleep(1 * 1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            String curSsid = mApModeManager.getSsid();
                            Log4j.w("current ssid = " + curSsid);
                            // Android reports SSIDs wrapped in double quotes, hence the added
                            // quotes; if the phone is already on the target network, it queries
                            // the device straight away.
                            if (curSsid.equals("\"" + ssid + "\"")) {
                                Log4j.e("return...");
                                findDeviceByTcpChannel();
                                time.cancel();
                            } else {
                                Log4j.e("last step, connect wifi...");
                                // The scan result supplies the security type; when the network is
                                // not found, configWifi is called without it.
                                ScanResult si = mApModeManager.getApInfoByScan("\"" + ssid + "\"");
                                boolean result;
                                if (si != null) {
                                    int security = mApModeManager.getSecurity(si);
                                    result = mApModeManager.configWifi(ssid, pwd, security);
                                } else {
                                    result = mApModeManager.configWifi(ssid, pwd);
                                }
                                Log4j.e("connect wifi = " + result);
                                if (!result) {
                                    sendMessageAddDeviceFailed();
                                } else {
                                    // 连接成功后再执行通道查询设备
                                    findDeviceByTcpChannel();
                                }
                                // The timer is cancelled on both outcomes, so the result is
                                // reported only once.
                                time.cancel();
                            }
                        }
                    } else {
                        time.cancel();
                        sendMessageAddDeviceFailed();
                    }
                }
            };
            time.schedule(task, delay, period);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and logs the online query for the MAC taken from the AP feedback, then waits 10 s on
     * a background thread and broadcasts success.
     */
    private void findDeviceByTcpChannel() {
        mSmartDeviceOnline = false;
        byte[] data = DataPacketFactory.createDataPacketQueryDeviceOnline(mContext, mDeviceMac);
        Log4j.e("查询设备是否在线  = " + HexHelper.bytesToHexString(data));

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendMessageAddDeviceSuccess();
            }
        }.start();


    }

    /**
     * Opens no socket itself: it passes the datagram, address and port as extras of a
     * datagram.send broadcast limited to this package, and whichever component handles that action
     * does the sending.
     */
    protected void sendUdpDatagram(String datagram, String ip, int port) {
        Intent intent = new Intent();
        intent.setAction("datagram.send");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("data", datagram);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        mContext.sendBroadcast(intent);
    }

    private void toast(final String text) {
        // The message is dropped when the context is not an Activity; runOnUiThread is used
        // because callers may run on any thread.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The timer starts at once and repeats one second after each tick ends, for at most
     * max_retry_count ticks.
     */
    int period = 1 * 1000;// 1s
    int delay = 0;// 0s
    int max_retry_count = 20;
    int count = 0;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first one-key feedback records the device's type, vcode and MAC, stops both
            // transmitters and reports success, which also ends the polling thread through the
            // flag.
            if (action.equals("com.smarthome.action_add_device")) {
                if (!mOneKeyFeedbacked) {
                    mOneKeyFeedbacked = true;
                    mDeviceType = intent.getStringExtra("deviceType");
                    mDeviceVCode = intent.getStringExtra("deviceVCode");
                    mDeviceMac = intent.getStringExtra("deviceMac");
                    if (mEasyLinkManager != null) {
                        mEasyLinkManager.stopTransmitting();
                    }
                    if (smartLink != null) {
                        smartLink.StopConnection();
                    }
                    sendMessageAddDeviceSuccess();
                } else {
                    Log4j.e("*****************************收到重复广播包");
                }
            } else if (action.equals("com.smarthome.action_add_device_ap")) {
                // 收到设备AP反馈，记录设备mac
                mAPPacketReceived = true;
                // Keeps the MAC from AP feedback for the online query and the success broadcast.
                mDeviceMac = intent.getStringExtra("smartdevice.mac");
                Log4j.e("receive ap feedback " + mDeviceMac + "\n");
            }
        }
    };

    private void sendMessageAddDeviceFailed() {
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_add_device_ap_fail");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * In AP mode only the MAC comes from feedback, so type and vcode carry whatever an earlier
     * one-key feedback left, or null.
     */
    private void sendMessageAddDeviceSuccess() {
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_add_device_ap_success");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("smartdevice.mac", mDeviceMac);
        intent.putExtra("smartdevice.type", mDeviceType);
        intent.putExtra("smartdevice.vcode", mDeviceVCode);
        mContext.sendBroadcast(intent);
    }
}
