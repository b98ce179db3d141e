/*
 * Boiler with a winter/summer switch. setTypeOneData keeps the raw data-one string and decodes
 * power, status bits, fault code, water temperature, set temperature and season from it.
 * getDataFieldTypeOne rebuilds the outgoing string by patching power, set temperature and season
 * into that kept copy. open and setTemp commit at once. setSeason only stores the value, so a
 * season change is sent with the next commit.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

/**
 * 壁挂炉（带冬夏季切换）。数据一在六个字符前缀之后：开关机 0..2、运行状态位 2..4
 * （bit0 热水、bit1 出火、bit3 故障）、故障码 4..6、出水温度 6..8、设定温度 8..10、季节 10..12（00 冬、01 夏）。
 * 下发时原样送回，只替换开关机、设定温度与季节。
 */
public class RocDevice extends SmartDevice implements IBoilerDevice {

	protected String dataFieldType0 = "";
	protected boolean statusOnOff;
	protected boolean fire;
	protected boolean exception;
	protected String exceptionCode;
	protected int tempActive;
	protected int tempSetting;
	protected int season;

	public RocDevice(Context context) {
		super(context);
	}

	@Override
	protected String getDataFieldTypeOne() {
		StringBuffer result = new StringBuffer(dataFieldType0);
		// Stays unpatched until a reading of at least 12 characters has been stored.
		if (result.length() >= 12) {
			result.replace(0, 2, statusOnOff ? "01" : "00");
			result.replace(8, 10, TmpUtils.tptToData(tempSetting));
			// Season 1 becomes "01"; DecConvertHex pads it to two digits.
			result.replace(10, 12, HexHelper.DecConvertHex(season));
		}
		Log4j.e("壁挂炉数据 0x01 = " + result);
		return result.toString();
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("壁挂炉读取数据 0x01 = " + data);
		// Drops the six-character prefix, so every offset below counts from the payload.
		data = data.substring(6);
		dataFieldType0 = data;
		statusOnOff = data.substring(0, 2).equals("01");
		// Example: "0A" gives 10 (binary 1010). Bit1 is set, so fire is true, and bit3 is set, so
		// exception is true.
		int statusByte = (int) HexHelper.HexConverDec(data.substring(2, 4));
		fire = (statusByte & 0x02) != 0;
		exception = (statusByte & 0x08) != 0;
		// Adds 0xE0 to the raw byte. Example: "01" gives 1 + 0xE0 = 0xE1, shown as "E1".
		exceptionCode = HexHelper.DecConvertHex(HexHelper.HexConverDec(data.substring(4, 6)) + 0xE0);
		tempActive = (int) TmpUtils.DataToTpt(data.substring(6, 8));
		tempSetting = (int) TmpUtils.DataToTpt(data.substring(8, 10));
		season = (int) HexHelper.HexConverDec(data.substring(10, 12));
	}

	@Override
	public void open(boolean status) {
		statusOnOff = status;
		// Stores the new state before committing, so the patched string already carries it.
		commit(null);
	}

	public void setTemp(int tmpt) {
		tempSetting = tmpt;
		// Commits right away, like open. setSeason below does not commit.
		commit(null);
	}

	@Override
	public boolean isStatusOnOff() {
		return statusOnOff;
	}

	public boolean isFire() {
		return fire;
	}

	public boolean getException() {
		return exception;
	}

	/** 故障码，如 E1 */
	public String getExceptionCode() {
		return exceptionCode;
	}

	@Override
	public int getTempActive() {
		return tempActive;
	}

	public int getTempSetting() {
		return tempSetting;
	}

	/** 0 冬季，1 夏季 */
	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}
}
