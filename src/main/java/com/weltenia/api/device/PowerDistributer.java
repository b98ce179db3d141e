/*
 * Holds the state of a power distributer and converts it to and from the hex-text type-one data.
 * setTypeOneData skips six characters and combines multi-byte fields big-endian into ints. It
 * keeps status, alarm and two reserve blocks as raw text. It then walks trailing six-character
 * entries and hands each flag to the matching slave, found through DeviceManager under the parent
 * MultiSmartDevice's MAC. getDataFieldTypeOne writes the fields back at the same offsets and
 * appends one address and one flag for each HeatDevice child of the parent. Type-two data is
 * ignored.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

import java.util.List;

public class PowerDistributer extends SmartDevice {

    /**
     * Values the one-byte mode field can take; MODE_CLOSED uses 255, the top of the byte range.
     */
    public static final int MODE_T_PROI = 0;
    public static final int MODE_P_PROI = 1;
    public static final int MODE_S_PROI = 2;
    public static final int MODE_CLOSED = 255;

    /**
     * status and alarm are the raw two-character texts at offsets 2 and 4, and reserve1 is the
     * eight characters at offset 44. All are written back unchanged, and each is null, appended as
     * the text null, until setTypeOneData runs.
     */
    private String status;
    private String alarm;
    private String reserve0;
    private String reserve1;

    /**
     * Decoded from the last type-one frame: config and mode take one byte each, closeTime and
     * resumeTime two bytes, and maxPower four bytes.
     */
    private int config;
    private int mode;
    private int maxPower;
    private int closeTime;
    private int resumeTime;

    public PowerDistributer(Context ctx) {
        super(ctx);
        // Assigned after super returns, so this value replaces whatever the inherited constructor
        // left in mData2Permission.
        this.mData2Permission = false;
    }

    public PowerDistributer(Context ctx, String data) {
        super(ctx, data);
        this.mData2Permission = false;
    }

    @Override
    protected String getDataFieldTypeOne() {
        StringBuffer sb = new StringBuffer();
        sb.append(TmpUtils.tptToData(getInnerTpt()));
        sb.append(status);
        sb.append(alarm);

        sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        // Voltage splits into two big-endian bytes: 2300 gives 8 and 252. A value of 65536 or more
        // makes the high part larger than one byte.
        int v = getVoltage();
        int v0 = v / 256;
        int v1 = v % 256;
        sb.append(DataTypeConverter.DecConvertHex(v0));
        sb.append(DataTypeConverter.DecConvertHex(v1));

        int ele = getCurrentStrength();
        int ele0 = ele / 256;
        int ele1 = ele % 256;
        sb.append(DataTypeConverter.DecConvertHex(ele0));
        sb.append(DataTypeConverter.DecConvertHex(ele1));

        sb.append(HexHelper.DecConvertHex(config));
        // reserve0 holds the raw four power bytes from the last frame, so the power reading is
        // written back exactly as received.
        sb.append(reserve0);
        sb.append(HexHelper.DecConvertHex(mode));

        // Four big-endian bytes: 100000 gives 0, 1, 134 and 160.
        int max0 = maxPower / 16777216;
        int max1 = (maxPower % 16777216) / 65536;
        int max2 = (maxPower % 65536) / 256;
        int max3 = maxPower % 256;

        sb.append(HexHelper.DecConvertHex(max0));
        sb.append(HexHelper.DecConvertHex(max1));
        sb.append(HexHelper.DecConvertHex(max2));
        sb.append(HexHelper.DecConvertHex(max3));

        // Two big-endian bytes: a closeTime of 300 gives 1 and 44.
        int ct0 = closeTime / 256;
        int ct1 = closeTime % 256;
        sb.append(HexHelper.DecConvertHex(ct0));
        sb.append(HexHelper.DecConvertHex(ct1));

        int rt0 = resumeTime / 256;
        int rt1 = resumeTime % 256;
        sb.append(HexHelper.DecConvertHex(rt0));
        sb.append(HexHelper.DecConvertHex(rt1));

        sb.append(reserve1);

        // With no parent MultiSmartDevice the frame ends after reserve1. Only HeatDevice children
        // get an entry, and each address is the slave id with dashes removed.
        MultiSmartDevice multi = this.getMultiSmartDevice();
        if (multi != null) {
            List<SmartDevice> heatList = multi.getSmartDevices();
            for (SmartDevice device : heatList) {
                if (device instanceof HeatDevice) {
                    String address = device.getDeviceEntity().getSlaveid().replace("-", "");
                    String flag = device.getPowerControlled();
                    sb.append(address);
                    // A flag that is null or not exactly two characters becomes "FF", so the flag
                    // slot keeps its two-character width.
                    if (flag == null || flag.length() != 2) {
                        sb.append("FF");
                        Log4j.e("设置功率分配器flag: " + "FF");
                    } else {
                        sb.append(flag);
                        Log4j.e("设置功率分配器flag: " + flag);
                    }
                }
            }
        }

        Log4j.e("设置功率分配器数据: " + sb.toString());

        return sb.toString();
    }

    @Override
    public void setTypeOneData(String data) {
        Log4j.e("功率分配器 0x01 =  " + data);
        // Offsets below index dataFiled, which is data without its first six characters; reading
        // reserve1 needs dataFiled to be at least 52 characters long.
        String dataFiled = data.substring(6);

        setInnerTpt(TmpUtils.DataToTpt(dataFiled.substring(0, 2)));

        this.status = dataFiled.substring(2, 4);
        this.alarm = dataFiled.substring(4, 6);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(dataFiled.substring(6, 8)));

        int vh = (int) HexHelper.HexConverDec(dataFiled.substring(8, 10));
        int vl = (int) HexHelper.HexConverDec(dataFiled.substring(10, 12));
        // Bytes "08" and "FC" give 8*256+252 = 2300.
        int voltage = vh * 256 + vl;
        setVoltage(voltage);

        int ch = (int) HexHelper.HexConverDec(dataFiled.substring(12, 14));
        int cl = (int) HexHelper.HexConverDec(dataFiled.substring(14, 16));
        int cur = ch * 256 + cl;
        setCurrentStrength(cur);

        this.config = (int) HexHelper.HexConverDec(dataFiled.substring(16, 18));

        int p0 = (int) HexHelper.HexConverDec(dataFiled.substring(18, 20));
        int p1 = (int) HexHelper.HexConverDec(dataFiled.substring(20, 22));
        int p2 = (int) HexHelper.HexConverDec(dataFiled.substring(22, 24));
        int p3 = (int) HexHelper.HexConverDec(dataFiled.substring(24, 26));
        // Four bytes combine big-endian in int arithmetic: "00","00","04","D2" give 1234, stored
        // as 123 because the division truncates. A first byte of 0x80 or above wraps the sum to a
        // negative value.
        int power = p0 * 256 * 256 * 256 + p1 * 256 * 256 + p2 * 256 + p3;
        setPower(power / 10);

        this.reserve0 = dataFiled.substring(18, 26);
        this.mode = (int) HexHelper.HexConverDec(dataFiled.substring(26, 28));

        int max0 = (int) HexHelper.HexConverDec(dataFiled.substring(28, 30));
        int max1 = (int) HexHelper.HexConverDec(dataFiled.substring(30, 32));
        int max2 = (int) HexHelper.HexConverDec(dataFiled.substring(32, 34));
        int max3 = (int) HexHelper.HexConverDec(dataFiled.substring(34, 36));
        this.maxPower = max0 * 256 * 256 * 256 + max1 * 256 * 256 + max2 * 256 + max3;

        int ct0 = (int) HexHelper.HexConverDec(dataFiled.substring(36, 38));
        int ct1 = (int) HexHelper.HexConverDec(dataFiled.substring(38, 40));
        this.closeTime = ct0 * 256 + ct1;

        int rt0 = (int) HexHelper.HexConverDec(dataFiled.substring(40, 42));
        int rt1 = (int) HexHelper.HexConverDec(dataFiled.substring(42, 44));
        this.resumeTime = rt0 * 256 + rt1;

        this.reserve1 = dataFiled.substring(44, 52);

        // remaining entries: 4-char slave address followed by a 2-char flag
        int start = 52;
        int length = dataFiled.length();
        // Trailing text shorter than six characters is ignored: a dataFiled of 61 characters
        // yields one entry at 52 and drops the last three.
        while (length - start >= 6) {
            String address = dataFiled.substring(start, start + 4);
            String flag = dataFiled.substring(start + 4, start + 6);
            start = start + 6;

            // Without a parent, the entries are still sliced but their flags are dropped.
            MultiSmartDevice multi = this.getMultiSmartDevice();
            if (multi != null) {
                // The lookup pairs the parent's MAC, with dashes removed, with the four-character
                // address as received; when no slave is found, the flag is dropped.
                String mac = multi.getDeviceEntity().getMac().replace("-", "");
                SmartDevice slave = DeviceManager.getDevice(mac, address);
                if (slave != null) {
                    slave.setPowerControlled(flag);
                }
            }

        }
    }

    /**
     * Type-two data is ignored for this device.
     */
    @Override
    public void setTypeTwoData(String data) {
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public int getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(int resumeTime) {
        this.resumeTime = resumeTime;
    }

}
