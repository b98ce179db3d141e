/*
 * Holds the state of another air-conditioner device and converts it to and from two hex-text data
 * layouts through the overridden SmartDevice hooks. setTypeOneData and getDataFieldTypeOne share a
 * status layout, and setTypeTwoData and getDataFieldTypeTwo share a settings layout. Both parsers
 * skip a six-character prefix that the builders do not write. Text fields start as runs of FF
 * until a parse or setter replaces them.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.TmpUtils;

/**
 * A3空调操作封装
 *
 */
public class AirKingDevice extends SmartDevice{

	/**
	 * 回风温度
	 */
	private float returnAirTpt;

	/**
	 * 设备状态
	 */
	private String deviceStatus = "FF";

	/**
	 * 报警数据
	 */
	private String alarm = "FF";

	/**
	 * 保留
	 */
	private String reserve0 = "FFFFFFFFFFFF";

	/**
	 * 异常数据
	 */
	private String exception = "FFFF";

	/**
	 * 保留1
	 */
	private String reserve1 = "FFFFFFFF";

	/**
	 * 模式
	 */
	private String mode = "FF";

	/**
	 * 风速
	 */
	private String windSpeed = "FF";

	/**
	 * 风扇开关
	 */
	private String windSwitch = "FF";

	/**
	 * 保留2
	 */
	private String reserve2 = "FFFFFFFF";

	/**
	 * 温度校对
	 */
	private String adjustTpt;

	/**
	 * 自动体感模式制冷最大温度
	 */
	private float maxTptCold;

	/**
	 * 自动体感模式制冷最小温度
	 */
	private float minTptCold;

	/**
	 * 自动体感模式制热最大温度
	 */
	private float maxTptHot;

	/**
	 * 自动体感模式制热最小温度
	 */
	private float minTptHot;

	/**
	 * 保留3
	 */
	private String reserve3;

	public AirKingDevice(Context context) {
		super(context);
		mData2Permission = true;
	}

	public AirKingDevice(Context context, String str) {
		super(context, str);
		// Like the FF field defaults, this assignment runs after super returns, so in this
		// constructor it happens after parseHexString has already run.
		mData2Permission = true;
	}

	/**
	 * The first 48 characters mirror the layout setTypeOneData reads after its prefix. Indoor
	 * temperature, status, alarm and signal strength follow as a tail that setTypeOneData does not
	 * read. Text fields not read yet go out as FF bytes at their widths.
	 */
	@Override
	protected String getDataFieldTypeOne() {
		StringBuffer sb = new StringBuffer();
		sb.append(TmpUtils.tptToData(getReturnAirTpt()));
		sb.append(getDeviceStatus());
		sb.append(getAlarm());
		sb.append(getReserve0());
		sb.append(getException());
		sb.append(getReserve1());
		sb.append(getPowerOn()? "01" : "00");
		sb.append(TmpUtils.tptToData(getTptSetting()));
		sb.append(getMode());
		sb.append(getWindSpeed());
		sb.append(getWindSwitch());
		sb.append(getReserve2());
		// The tail starts at offset 48 with the indoor temperature, then repeats the same status
		// and alarm fields already written at 2..6, then the signal strength.
		sb.append(TmpUtils.tptToData(getInnerTpt()));
		sb.append(deviceStatus);// 设备状态
		sb.append(alarm);// 报警状态
		sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));//室内机信号强度
		return sb.toString();
	}


	@Override
	public void setTypeOneData(String newData) {
		// Needs at least 48 characters after the six-character prefix or substring throws; any
		// characters beyond 48 are ignored.
		String data=newData.substring(6);
		String msg = data.substring(0, 2);
		setReturnAirTpt(TmpUtils.DataToTpt(msg));
		// The first byte is decoded into both the return-air and the indoor temperature. After a
		// parse, the builder writes that same value at offset 0 and at offset 48.
		setInnerTpt(TmpUtils.DataToTpt(msg));


		msg = data.substring(2, 4);//设备状态
		setDeviceStatus(msg);

		msg = data.substring(4, 6);//报警数据
		setAlarm(msg);

		// The reserved and exception spans are kept as raw text of 12, 4 and 8 characters, so the
		// builder writes them back unchanged.
		msg = data.substring(6, 18);
		setReserve0(msg);

		msg = data.substring(18, 22);//异常数据
		setException(msg);

		msg = data.substring(22, 30);
		setReserve1(msg);

		msg = data.substring(30, 32);//空调开关
		// Only "01" means on; "00", "FF" and any other byte read as off.
		if(msg.equals("01")){
			setPowerOn(true);
		}else{
			setPowerOn(false);
		}

		msg = data.substring(32, 34);//设置温度
		setTptSetting(TmpUtils.DataToTpt(msg));


		// Mode, wind speed and fan switch stay raw two-character text. The mode field starts as
		// "FF", and getMode returns "00" only after setMode(null).
		msg = data.substring(34, 36);//模式
		setMode(msg);

		msg = data.substring(36,38);//风速
		setWindSpeed(msg);

		msg = data.substring(38,40);//风扇开关
		setWindSwitch(msg);

		msg = data.substring(40,48);//保留2
		setReserve2(msg);
	}

	@Override
	public void setTypeTwoData(String data) {
		// As in setTypeOneData, the six-character prefix is stripped, and at least 18 characters
		// must follow it. The calibration byte stays raw text, while the four limits are
		// decoded to temperatures.
		data = data.substring(6);
		setAdjustTpt(data.substring(0,2));
		setMaxTptCold(TmpUtils.DataToTpt(data.substring(2,4)));
		setMinTptCold(TmpUtils.DataToTpt(data.substring(4,6)));
		setMaxTptHot(TmpUtils.DataToTpt(data.substring(6,8)));
		setMinTptHot(TmpUtils.DataToTpt(data.substring(8,10)));
		setReserve3(data.substring(10,18));
	}

	@Override
	protected String getDataFieldTypeTwo() {
		// Appends in the order setTypeTwoData reads: the raw calibration text, the four limits
		// re-encoded from floats, then reserve3. A parsed packet therefore rebuilds with its
		// calibration and reserved text unchanged.
		StringBuffer sb = new StringBuffer();
		sb.append(getAdjustTpt());
		sb.append(TmpUtils.tptToData(getMaxTptCold()));
		sb.append(TmpUtils.tptToData(getMinTptCold()));
		sb.append(TmpUtils.tptToData(getMaxTptHot()));
		sb.append(TmpUtils.tptToData(getMinTptHot()));
		sb.append(getReserve3());
		return sb.toString();
	}

	public float getReturnAirTpt() {
		return returnAirTpt;
	}

	public void setReturnAirTpt(float returnAirTpt) {
		this.returnAirTpt = returnAirTpt;
	}


	public String getDeviceStatus() {
		return deviceStatus;
	}


	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}


	public String getAlarm() {
		return alarm;
	}


	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}


	public String getReserve0() {
		return reserve0;
	}


	public void setReserve0(String reserve0) {
		this.reserve0 = reserve0;
	}


	public String getException() {
		return exception;
	}


	public void setException(String exception) {
		this.exception = exception;
	}


	public String getReserve1() {
		return reserve1;
	}


	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getWindSpeed() {
		return windSpeed;
	}


	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}


	public String getWindSwitch() {
		return windSwitch;
	}


	public void setWindSwitch(String windSwitch) {
		this.windSwitch = windSwitch;
	}


	public String getReserve2() {
		return reserve2;
	}


	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}


	public String getAdjustTpt() {
		return adjustTpt;
	}


	public void setAdjustTpt(String adjustTpt) {
		this.adjustTpt = adjustTpt;
	}


	public float getMaxTptCold() {
		return maxTptCold;
	}


	public void setMaxTptCold(float maxTptCold) {
		this.maxTptCold = maxTptCold;
	}


	public float getMinTptCold() {
		return minTptCold;
	}


	public void setMinTptCold(float minTptCold) {
		this.minTptCold = minTptCold;
	}


	public float getMaxTptHot() {
		return maxTptHot;
	}


	public void setMaxTptHot(float maxTptHot) {
		this.maxTptHot = maxTptHot;
	}


	public float getMinTptHot() {
		return minTptHot;
	}


	public void setMinTptHot(float minTptHot) {
		this.minTptHot = minTptHot;
	}


	public String getReserve3() {
		return reserve3;
	}


	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		// The field starts as "FF", so "00" comes back only after setMode(null).
		return mode==null?"00":mode;
	}

}
