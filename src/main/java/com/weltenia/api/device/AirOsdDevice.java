/*
 * Models a device whose state arrives as hex-character strings. setTypeOneData and setTypeTwoData
 * strip a six-character prefix and store the rest, and getDataFieldTypeOne and getDataFieldTypeTwo
 * rebuild outgoing strings from those stored copies. Power, mode and separate cold and hot
 * temperature settings are read from fixed two-character slots and written back into the same
 * slots. Mode "01" selects the cold setting and its 3–15 range, and any other mode selects the hot
 * setting and its 16–55 range. setMode and setTptSetting keep the inherited setting and the
 * per-mode slot in step.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirOsdDevice extends SmartDevice {
	// 数据上报
	protected String dataFieldType0; // 类型0
	// 数据下发
	protected String dataFieldType1; // 类型1
	/**
	 * Two hex characters taken from offset 182 of the type-one data; only "01" is treated as cold,
	 * and every other value as hot.
	 */
	protected String mode; // 模式
	protected boolean waterOn;
	// 热水模式温度
	protected float maxHotTpt = 55;
	protected float minHotTpt = 16;
	protected float tptSettingHot;
	// 冷模式温度
	protected float maxColdTpt = 15;
	protected float minColdTpt = 3;
	protected float tptSettingCold;

	public AirOsdDevice(Context context, String hexPacket) {
		super(context, hexPacket);
	}

	public AirOsdDevice(Context context) {
		super(context);
	}

	@Override
	protected String getDataFieldTypeOne() {
		Log4j.e("壁挂炉设备数据 = " + dataFieldType0);
		
		StringBuffer result = new StringBuffer();
		result.append(dataFieldType0);
		
		// Data shorter than 32 characters is returned as stored, with no fields written back.
		if(dataFieldType0.length() < 32){
			
		}else{
			// Offsets count hex characters after the prefix, so 88–90 is byte 44; the power flag
			// goes back as "01" or "00".
			result.replace(88+0, 90+0, this.getPowerOn() ? "01" : "00");
			// The cold and hot settings go back to the slots setTypeOneData reads them from.
			result.replace(114+0, 116+0, TmpUtils.tptToData(this.tptSettingCold));
			result.replace(116+0, 118+0, TmpUtils.tptToData(this.tptSettingHot));
			result.replace(182+0, 184+0, this.getMode());
			Log4j.e("类型0x00 数据内容 = " + result.toString());
		}
		return result.toString();
	}
	
	@Override
	protected String getDataFieldTypeTwo(){
		StringBuffer result = new StringBuffer();
		result.append(dataFieldType1);
		return result.toString();
	}

	/**
	 * 取出第n个二进制位的值
	 */
	protected int getBitN(int nbit, int n) {
		// Masks bit n and shifts it down: for nbit 10 (binary 1010) and n 1 the mask is 2, 10 & 2
		// is 2, and 2 >> 1 gives 1.
		int tmp = (int) Math.pow(2, n);
		return (nbit & tmp) >> n;
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("欧思丹 0x01 =  " + data);
		data = data.substring(6);
		this.dataFieldType0 = data;
		if(data.substring(88+0, 90+0).equals("01")){
			this.setPowerOn(true);
		}else{
			this.setPowerOn(false);
		}
		
		// Mode is read before the two settings so the branch below can pick which one becomes the
		// shown setting and which range applies.
		mode = data.substring(182+0, 184+0);
		tptSettingCold = TmpUtils.DataToTpt(data.substring(114, 116));
		tptSettingHot = TmpUtils.DataToTpt(data.substring(116, 118));
		if(mode.equals("01")){
			this.setTptSetting(tptSettingCold);
			this.setMaxTptSetting(maxColdTpt);
			this.setMinTptSetting(minColdTpt);
		}else{
			this.setTptSetting(tptSettingHot);
			this.setMaxTptSetting(maxHotTpt);
			this.setMinTptSetting(minHotTpt);
		}
	}

	@Override
	public void setTypeTwoData(String data) {
		Log4j.e("欧思丹 0x02 =  " + data);
		this.dataFieldType1 = data.substring(6);
	}

	public String getDataFieldType0() {
		return dataFieldType0;
	}

	public void setDataFieldType0(String dataFieldType0) {
		this.dataFieldType0 = dataFieldType0;
	}

	public String getDataFieldType1() {
		return dataFieldType1;
	}

	public void setDataFieldType1(String dataFieldType1) {
		this.dataFieldType1 = dataFieldType1;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
		// Switching mode restores the setting last stored for that mode instead of keeping the
		// current value.
		if(mode.equals("01")){
			this.setTptSetting(tptSettingCold);
			this.setMaxTptSetting(maxColdTpt);
			this.setMinTptSetting(minColdTpt);
		}else{
			this.setTptSetting(tptSettingHot);
			this.setMaxTptSetting(maxHotTpt);
			this.setMinTptSetting(minHotTpt);
		}
	}

	public boolean isWaterOn() {
		return waterOn;
	}

	public void setWaterOn(boolean waterOn) {
		this.waterOn = waterOn;
	}

	@Override
	public float getTptSetting() {
		return super.getTptSetting();
	}
	@Override
	public void setTptSetting(float tptSetting) {
		super.setTptSetting(tptSetting);
		// Besides the inherited value, the new setting is kept in the slot for the current mode,
		// which getDataFieldTypeOne later writes out.
		if(mode.equals("01")){
			this.tptSettingCold = tptSetting;
		}else{
			this.tptSettingHot = tptSetting;
		}
	}

	public float getTptSettingCold() {
		return tptSettingCold;
	}

	public void setTptSettingCold(float tptSettingCold) {
		this.tptSettingCold = tptSettingCold;
	}

	public float getTptSettingHot() {
		return tptSettingHot;
	}

	public void setTptSettingHot(float tptSettingHot) {
		this.tptSettingHot = tptSettingHot;
	}

}
