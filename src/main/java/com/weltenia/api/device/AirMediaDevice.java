/*
 * Keeps the last data-one string read from a multi-split air conditioner. Sending rebuilds it by
 * patching only power, set temperature, mode and fan speed into that stored string. setTypeOneData
 * parses the fields out, and getDataFieldTypeOne writes the current values back at the same
 * offsets.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

/**
 * 多联机空调，数据一与 A3空调（{@link AirKingDevice}）同一格式，偏移从六个字符前缀之后算起：
 * 回风温度 0..2、开关 30..32、设置温度 32..34、模式 34..36（00 送风、01 制冷、02 制热、03 自动）、风速 36..38。
 * 下发时原样送回，只替换开关、设置温度、模式和风速。
 */
public class AirMediaDevice extends SmartDevice {

	/**
	 * Starts empty, so before the first reading getDataFieldTypeOne returns an empty string.
	 */
	protected String dataFieldType0 = "";
	private String mode;
	private String windSpeed;

	public AirMediaDevice(Context context) {
		super(context);
	}

	@Override
	protected String getDataFieldTypeOne() {
		StringBuffer result = new StringBuffer(dataFieldType0);
		// A stored string shorter than 38 characters, such as the initial empty one, is returned
		// without patching.
		if (result.length() >= 38) {
			result.replace(30, 32, getPowerOn() ? "01" : "00");
			result.replace(32, 34, TmpUtils.tptToData(getTptSetting()));
			result.replace(34, 36, getMode());
			result.replace(36, 38, windSpeed);
		}
		Log4j.e("多联机数据 0x01 = " + result);
		return result.toString();
	}

	@Override
	public void setTypeOneData(String newData) {
		// Offsets count after the six-character prefix, so the reply must be at least 44
		// characters or substring throws.
		String data = newData.substring(6);
		dataFieldType0 = data;
		setInnerTpt(TmpUtils.DataToTpt(data.substring(0, 2)));
		setPowerOn(data.substring(30, 32).equals("01"));
		setTptSetting(TmpUtils.DataToTpt(data.substring(32, 34)));
		mode = data.substring(34, 36);
		windSpeed = data.substring(36, 38);
	}

	public String getMode() {
		// Falls back to "00" before any reading has set a mode.
		return mode == null ? "00" : mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}
}
