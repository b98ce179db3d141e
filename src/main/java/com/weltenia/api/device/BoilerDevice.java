/*
 * Decodes a boiler's state from a hex-character type-one string and keeps its type-two string for
 * reuse when commands are sent. setTypeOneData strips a six-character prefix, then reads status
 * bits, an error code, actual and set temperatures and the power flag from fixed offsets.
 * getDataFieldTypeOne writes only power and set temperature back into a copy of that string. open
 * and setTemp update a field and call commit(null), while reset marks the first type-two byte as
 * "55" and calls commit2.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class BoilerDevice extends SmartDevice implements IBoilerDevice {

	protected String dataFieldType0; // 类型0
	protected String dataFieldType1; // 类型1
	
	// 壁挂炉 数据上报
	protected boolean statusOnOff; // 开关机状态
	protected boolean exception; // 异常状态
	protected String exceptionCode; // 异常码
	protected boolean hotwater; // 热水
	protected boolean fire; // 出火
	protected int tempActive; // 出水温度
	protected int tempSetting; // 设定温度
	protected String bathroomTmpt; // 回水温度 ?
	
	// 壁挂炉 数据下发
	protected String reset = "00"; // 复位 55 复位 00 不复位 

	public BoilerDevice(Context context, String hexPacket) {
		super(context, hexPacket);
	}

	public BoilerDevice(Context context) {
		super(context);
	}

	@Override
	protected String getDataFieldTypeOne() {
		Log4j.e("壁挂炉设备数据 = " + dataFieldType0);

		StringBuffer result = new StringBuffer();
		result.append(dataFieldType0);

		// Fewer than 32 characters after the prefix means the power slot at 32–34 is absent, so
		// the stored data is returned unchanged.
		if (dataFieldType0.length() < 32) {

		} else {
			result.replace(32, 34, this.statusOnOff ? "01" : "00");
			result.replace(36, 38, TmpUtils.tptToData(this.tempSetting));

			Log4j.e("类型0x00 数据内容 = " + result.toString());
		}
		return result.toString();
	}

	@Override
	protected String getDataFieldTypeTwo() {
		StringBuffer result = new StringBuffer();
		result.append(dataFieldType1);
		
		// Once the value is copied into the outgoing string, reset drops back to "00", so a "55"
		// goes out in one build only.
		result.replace(0, 2, reset);
		reset = "00";
		
		Log4j.e("类型0x01 数据内容 = " + result.toString());
		return result.toString();
	}

	/**
	 * 取出第n个二进制位的值
	 */
	protected int getBitN(int nbit, int n) {
		int tmp = (int) Math.pow(2, n);
		return (nbit & tmp) >> n;
	}
	
	/**
	 * 开关
	 * @param status
	 */
	@Override
	public void open(boolean status){
		this.setStatusOnOff(status);
		commit(null);
	}
	
	public void setTemp(int tmpt){
		this.setTempSetting(tmpt);
		commit(null);
	}
	
	/**
	 * 复位
	 */
	public void reset(){
		reset = "55";
		commit2();
	}

	/**
	 * 0x01 数据类型 ， 读取壁挂炉实际状态
	 */
	@Override
	public void setTypeOneData(String data) {
		Log4j.e("壁挂炉读取数据 0x01 =  " + data);

		// Short input is only logged; the parsing below still runs on it.
		if(data.length() < 10 ){
			Log4j.e("\n\n\n\n\n 壁挂炉数据错误 " + " \n\n\n\n\n");
		}
		
		data = data.substring(6);
		this.dataFieldType0 = data;
		int alarm = (int) HexHelper.HexConverDec(data.substring(0 + 0, 2 + 0));
		getBitN(alarm, 0);
		int statusByte = (int) HexHelper.HexConverDec(data.substring(2 + 0, 4 + 0));
		// 系统运行状态
		int hotwaterBit = getBitN(statusByte, 0);
		int fireBit = getBitN(statusByte, 1);
		getBitN(statusByte, 2);
		fire = fireBit == 1 ? true : false;
		hotwater = hotwaterBit == 1 ? true : false;

		exception = getBitN(statusByte, 3) == 1 ? true : false;

		int errorByte = (int) HexHelper
				.HexConverDec(data.substring(4 + 0, 6 + 0));
		// The error byte is offset by 0xE0 before conversion, so an error byte of 0x05 is passed
		// on as 0xE5 (229).
		exceptionCode = HexHelper.DecConvertHex(errorByte + 0x00E0);

		String tempActiveHex = data.substring(6 + 0, 8 + 0);
		tempActive = (int) TmpUtils.DataToTpt(tempActiveHex);

		data.substring(8 + 0, 10 + 0); // 有符号整数
		data.substring(10 + 0, 12 + 0); // 没有使用
		data.substring(12 + 0, 14 + 0);
		data.substring(14 + 0, 24 + 0);
		data.substring(24 + 0, 32 + 0);
		// 开关机
		int powerByte = (int) HexHelper.HexConverDec(data.substring(32 + 0,
				34 + 0));
		// Only a power byte of exactly 1 counts as on; any other value reads as off.
		statusOnOff = powerByte == 1 ? true : false;

		data.substring(34 + 0, 36 + 0);
		String tempSettingHex = data.substring(36 + 0, 38 + 0);
		tempSetting = (int) TmpUtils.DataToTpt(tempSettingHex);
		
		data.substring(38 + 0, 40 + 0);
		// Kept as the raw two hex characters, not converted with TmpUtils.
		bathroomTmpt = data.substring(40 + 0, 42 + 0);// 回水温度待定
		data.substring(42 + 0, 58 + 0);
	}

	/**
	 * 0x02 数据类型 ， 读取壁挂炉设置状态
	 */
	@Override
	public void setTypeTwoData(String data) {
		Log4j.e("壁挂炉读取数据 0x02 =  " + data);

		// 设置温度上下限
		this.setMaxTptSetting(85.0F);
		this.setMinTptSetting(36.0F);
		
		this.dataFieldType1 = data.substring(6);
		// The reset byte is taken from the device's own data, so the next type-two build echoes it
		// unless reset() changes it first.
		reset = this.dataFieldType1.substring(0, 2);
	}

	@Override
	public boolean isStatusOnOff() {
		return statusOnOff;
	}

	public void setStatusOnOff(boolean statusOnOff) {
		this.statusOnOff = statusOnOff;
	}

	public boolean getException() {
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}

	/**
	 * 出错码-16进制
	 */
	public String getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(String exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public boolean isFire() {
		return fire;
	}

	public void setFire(boolean fire) {
		this.fire = fire;
	}

	public boolean isHotwater() {
		return hotwater;
	}

	public void setHotwater(boolean hotwater) {
		this.hotwater = hotwater;
	}

	@Override
	public int getTempActive() {
		return tempActive;
	}

	public void setTempActive(int tempActive) {
		this.tempActive = tempActive;
	}

	public int getTempSetting() {
		return tempSetting;
	}

	public void setTempSetting(int tempSetting) {
		this.tempSetting = tempSetting;
	}

	public String getReset() {
		return reset;
	}

	public void setReset(String reset) {
		this.reset = reset;
	}

}
