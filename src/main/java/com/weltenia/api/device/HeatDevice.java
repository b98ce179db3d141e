/*
 * Holds the state of one heating device and converts it to and from the hex-text type-one and
 * type-two data. setTypeOneData skips a six-character prefix and slices fixed two-character fields
 * into this class's fields and the inherited setters. getDataFieldTypeOne appends the same fields
 * in the same order and at the same offsets, so a parsed body can be written back. setTypeTwoData
 * reads a shorter body holding calibration, setting limits and sensor type. changeMode stores a
 * new mode and then calls the inherited commit.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class HeatDevice extends SmartDevice {
    private float externalTpt;
    /**
     * Set from the heat status byte, where only "01" counts as heating; written back as "01" or
     * "00".
     */
    private boolean IsHeating;
    private float tptHightProtected;
    private float tptCalibrated;
    private String sensorType;
    /**
     * Eight characters copied from offset 20 of the type-one body and written back verbatim right
     * after the "FF" that follows voltage.
     */
    private String reserved0;
    /**
     * Everything from offset 54 of the type-one body onward, of any length; it is appended last
     * when the body is rebuilt.
     */
    private String reserved;
    private String smartMode;
    private int alarmStatus;

    /**
     * Kept as the raw text read at offset 32 and appended verbatim, so it must stay two characters
     * wide to leave later fields at the offsets setTypeOneData reads.
     */
    protected String mode = "0";
    /**
     * The comfortable, save-energy and program slots start at 20 and keep that value until a frame
     * carries something other than "FF" in the slot; tptEnomicMode starts at 0.
     */
    private float tptComfortableMode = 20;
    private float tptSaveEnergyMode = 20;
    private float tptEnomicMode;
    /**
     * Neither frame method reads or writes this field; only its own getter and setter touch it.
     */
    private float tptEntertainmentMode;
    private float tptProgramMode = 20;

    public HeatDevice(Context ctx) {
        super(ctx);
    }

    public HeatDevice(Context ctx, String data) {
        super(ctx, data);
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public boolean isIsHeating() {
        return IsHeating;
    }

    public void setIsHeating(boolean isHeating) {
        this.IsHeating = isHeating;
    }

    @Override
    public void changeMode(String mode) {
        // mode is stored before commit(null) runs, so anything commit reads through getMode
        // already sees the new value.
        setMode(mode);
        commit(null);
    }

    @Override
    protected String getDataFieldTypeOne() {
        // Fields are appended in the order setTypeOneData slices them. Until setTypeOneData has
        // run, reserved0, smartMode and reserved are null, and StringBuffer.append writes each of
        // them as the text null.
        StringBuffer sb = new StringBuffer();
        sb.append(TmpUtils.tptToData(getInnerTpt()));
        sb.append(TmpUtils.tptToData(getExternalTpt()));
        if (isIsHeating()) {
            sb.append("01");
        } else {
            sb.append("00");
        }
        sb.append(DataTypeConverter.DecConvertHex(getAlarmStatus()));
        sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        sb.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));
        sb.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));
        sb.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));
        sb.append(DataTypeConverter.DecConvertHex(getVoltage()));
        // Fills offsets 18-20, the high byte that setTypeOneData joins with reserved0's first byte
        // to form power; getPower itself is never appended.
        sb.append("FF");
        sb.append(getReserved0());
        sb.append(getPowerOn() ? "01" : "00");
        sb.append(TmpUtils.tptToData(getTptSetting()));
        sb.append(getMode());
        sb.append(TmpUtils.tptToData(getComfortableModeTpt()));
        sb.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));
        // Fills offsets 38-40, the slot that setTypeOneData reads into modeStr2 and then discards;
        // entertainment mode is never placed here.
        sb.append("FF");
        sb.append(TmpUtils.tptToData(getOutsideModeTpt()));
        sb.append(TmpUtils.tptToData(getProgramModeTpt()));
        sb.append(TmpUtils.tptToData(getTptLowProtected()));
        sb.append(TmpUtils.tptToData(getTptHightProtected()));
        sb.append(getLock() ? "01" : "00");
        sb.append(DataTypeConverter.DecConvertHex(getLanStatus()));
        sb.append(getSmartMode());
        sb.append(getReserved());
        return sb.toString();
    }

    @Override
    public void setTypeOneData(String data) {
        Log4j.e("setTypeOneData " + getDeviceEntity().getSlaveid() + " = " + data);
        // All offsets below index dataFiled, which is data without its first six characters. The
        // reads up to offset 54 need data to be at least 60 characters long; shorter input throws
        // StringIndexOutOfBoundsException.
        String dataFiled = data.substring(6);
        setInnerTpt(TmpUtils.DataToTpt(dataFiled.substring(0, 2)));
        String externalTptStr = dataFiled.substring(2, 4);
        setExternalTpt(TmpUtils.DataToTpt(externalTptStr));

        String heatStatus = dataFiled.substring(4, 6);
        // Only the exact text "01" sets heating; "00", "02" or anything else clears it.
        if (heatStatus.equals("01")) {
            setIsHeating(true);
        } else {
            setIsHeating(false);
        }

        String alarmStatusStr = dataFiled.substring(6, 8);
        setAlarmStatus((int) DataTypeConverter.HexConverDec(alarmStatusStr));

        String signalStrength = dataFiled.substring(8, 10);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(signalStrength));

        String rfSignalStrength = dataFiled.substring(10, 12);
        setRFSignalStrenth((int) DataTypeConverter.HexConverDec(rfSignalStrength));

        String batteryStrengthStr = dataFiled.substring(12, 14);
        setBatteryStrength((int) DataTypeConverter.HexConverDec(batteryStrengthStr));

        String currentStrengthStr = dataFiled.substring(14, 16);
        setCurrentStrength((int) DataTypeConverter.HexConverDec(currentStrengthStr));

        String voltageStr = dataFiled.substring(16, 18);
        setVoltage((int) DataTypeConverter.HexConverDec(voltageStr));

        String powerStr0 = dataFiled.substring(18, 20);
        String powerStr1 = dataFiled.substring(20, 22);

        int power0 = (int) DataTypeConverter.HexConverDec(powerStr0);
        int power1 = (int) DataTypeConverter.HexConverDec(powerStr1);
        // The two bytes combine big-endian: "01" and "2C" give 1*256+44 = 300. The value 65535
        // ("FF","FF") is stored as power 0.
        int power = (power0 * 256) + power1;
        if (power == 65535) {
            setPower(0);
        } else {
            setPower(power);
        }

        // Starts at offset 20, so its first two characters are the same low power byte read above.
        String reservedStr0 = dataFiled.substring(20, 28);
        setReserved0(reservedStr0);

        String onStatus = dataFiled.substring(28, 30);
        if (onStatus.equals("01")) {
            setPowerOn(true);
        } else {
            setPowerOn(false);
        }

        String tptSettingStr = dataFiled.substring(30, 32);
        setTptSetting(TmpUtils.DataToTpt(tptSettingStr));

        String modeStr = dataFiled.substring(32, 34);
        setMode(modeStr);

        // 舒适模式
        String modeStr0 = dataFiled.substring(34, 36);
        // A slot holding "FF" leaves the previous value, so the default of 20 or an earlier
        // reading survives.
        if (!modeStr0.equals("FF")) {
            setComfortableModeTpt(TmpUtils.DataToTpt(modeStr0));
        }
        // 节能模式
        String modeStr1 = dataFiled.substring(36, 38);
        if (!modeStr1.equals("FF")) {
            setSaveEnergyModeTpt(TmpUtils.DataToTpt(modeStr1));
        }
        // Read but never stored; getDataFieldTypeOne writes "FF" into this slot.
        String modeStr2 = dataFiled.substring(38, 40);

        // 经济模式
        String modeStr3 = dataFiled.substring(40, 42);
        if (!modeStr3.equals("FF")) {
            setOutsideModeTpt(TmpUtils.DataToTpt(modeStr3));
        }

        // 预设模式
        String modeStr4 = dataFiled.substring(42, 44);
        if (!modeStr4.equals("FF")) {
            setProgramModeTpt(TmpUtils.DataToTpt(modeStr4));
        }

        String lowProtectStr = dataFiled.substring(44, 46);
        setTptLowProtected(TmpUtils.DataToTpt(lowProtectStr));

        String higthProtectSTr = dataFiled.substring(46, 48);
        float hightProtectTpt = TmpUtils.DataToTpt(higthProtectSTr);
        setTptHightProtected(hightProtectTpt);

        String lockStr = dataFiled.substring(48, 50);
        // Unlike the heating and power-on flags, any value other than "00" counts as locked.
        if (lockStr.equals("00")) {
            setLock(false);
        } else {
            setLock(true);
        }

        String lanStatusStr = dataFiled.substring(50, 52);
        setLanStatus((int) DataTypeConverter.HexConverDec(lanStatusStr));

        String smartModeStr = dataFiled.substring(52, 54);
        setSmartMode(smartModeStr);

        // Takes the tail with no fixed length; a dataFiled of exactly 54 characters gives an empty
        // string.
        String reservedStr = dataFiled.substring(54);
        setReserved(reservedStr);
    }

    @Override
    public void setTypeTwoData(String data) {
        // Offsets index data directly, and starting at 6 skips the same six-character prefix; data
        // shorter than 14 characters throws.
        String calibratedStr = data.substring(6, 8);
        setTptCalibrated(TmpUtils.DataToTpt(calibratedStr));

        String maxStr = data.substring(8, 10);
        setMaxTptSetting(TmpUtils.DataToTpt(maxStr));

        String minStr = data.substring(10, 12);
        setMinTptSetting(TmpUtils.DataToTpt(minStr));

        String sensorTypeStr = data.substring(12, 14);
        setSensorType(sensorTypeStr);
    }

    // get and set

    public float getExternalTpt() {
        return externalTpt;
    }

    public void setExternalTpt(float externalTpt) {
        this.externalTpt = externalTpt;
    }

    public float getTptHightProtected() {
        return tptHightProtected;
    }

    public void setTptHightProtected(float tptHightProtected) {
        this.tptHightProtected = tptHightProtected;
    }

    public float getTptCalibrated() {
        return tptCalibrated;
    }

    public void setTptCalibrated(float tptCalibrated) {
        this.tptCalibrated = tptCalibrated;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * 设置舒适模式 temp
     *
     * @param temp
     */
    public void setComfortableModeTpt(float temp) {
        this.tptComfortableMode = temp;
    }

    public float getComfortableModeTpt() {
        return tptComfortableMode;
    }

    /**
     * 设置经济模式 temp
     *
     * @param temp
     */
    public void setOutsideModeTpt(float temp) {
        this.tptEnomicMode = temp;
    }

    public float getOutsideModeTpt() {
        return tptEnomicMode;
    }

    /**
     * 设置娱乐模式 temp
     *
     * @param temp
     */
    public void setEntertainmentModeTpt(float temp) {
        this.tptEntertainmentMode = temp;
    }

    public float getEntertainmentModeTpt() {
        return tptEntertainmentMode;
    }

    /**
     * 设置节能模式 temp
     *
     * @param temp
     */
    public void setSaveEnergyModeTpt(float temp) {
        this.tptSaveEnergyMode = temp;
    }

    public float getSaveEnergyModeTpt() {
        return tptSaveEnergyMode;
    }

    /**
     * 设置预设模式 temp
     *
     * @param temp
     */
    public void setProgramModeTpt(float temp) {
        this.tptProgramMode = temp;
    }

    public float getProgramModeTpt() {
        return tptProgramMode;
    }

    public void setReserved0(String reserved0) {
        this.reserved0 = reserved0;
    }

    public String getReserved0() {
        return reserved0;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getReserved() {
        return reserved;
    }

    public void setSmartMode(String smartMode) {
        this.smartMode = smartMode;
    }

    public String getSmartMode() {
        return smartMode;
    }

}
