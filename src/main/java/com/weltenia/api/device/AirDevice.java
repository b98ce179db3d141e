/*
 * Holds an air-conditioner device's state and converts it to and from hex-text data fields through
 * the overridden SmartDevice hooks. getDataFieldTypeOne writes the live status fields in a fixed
 * order. setTypeOneData reads them back at the same offsets after skipping a six-character prefix
 * that the builder does not write. setTypeTwoData decodes a second, settings-oriented layout into
 * fields held here and in the parent. Both parsers write through setters, so the getters the
 * builder uses return whatever the latest parse or caller stored.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirDevice extends SmartDevice{

	private int alarmStatus;//报警状态
	private int draughtFanModel;
	private boolean draughtFanStatus;
	private String sensorType;
	private String externalSensorType;
	private String tptCalibrated;//温度校准
	private String mode;//固定、智能、定时、计划模式
	private String curWindSpeed;//当前风速
	private String workModel;//工作模式
	private String modelLimit;//模式限制
	/**
	 * This int hides the inherited DeviceStatus status field. setAirStatus and getAirStatus use
	 * this one, while the inherited getStatus and setStatus still use the enum.
	 */
	private int status;//空调工作状态
	private int outStatus;//外接24V输出状态：0、关闭，1、打开
	private String statusProgramModel;//状态参数
	private String curTptModel;//当前温度模式
	private String hotModelDomain;//制热模式
	private float hotModelTpt;//模式温度
	private int audioSetting;//音量设置
	private String backlightTime;//背光时间
	private String backlightLuminance;//背光亮度
	private String ledType;//LED灯模式
	/**
	 * Shared by both parsers: setTypeOneData stores the tail from offset 54 and setTypeTwoData the
	 * tail from offset 40. Whichever ran last supplies the text that getDataFieldTypeOne appends
	 * at its end.
	 */
	private String reserved;
	private int coolingValveOutputVoltage;
	private int hotValveOutputVoltage;
	private String reserved0;
	private String coolingModelDomain;//制冷模式
	private float coolingModelTpt;//模式温度
	private String PIType;
	private String PValue;
	private String IValue;


	public AirDevice(Context context) {
		super(context);
	}

	public AirDevice(Context context,String hexPacket) {
		super(context,hexPacket);
	}

	@Override
	protected String getDataFieldTypeOne() {
		// The append order must match the offsets in setTypeOneData, because inserting or moving
		// one append shifts every later field for the reader. The result carries no six-character
		// prefix, unlike the string setTypeOneData expects.
		StringBuffer sb=new StringBuffer();

		sb.append(TmpUtils.tptToData(getInnerTpt()));//当前室内温度


		sb.append(DataTypeConverter.DecConvertHex(getOutStatus()));//外接24V输出状态：0、关闭，1、打开

		sb.append(DataTypeConverter.DecConvertHex(getAirStatus()));//空调工作状态

		sb.append(DataTypeConverter.DecConvertHex(getAlarmStatus()));//报警状态

		sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));//室内机信号强度

		sb.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));//rf信号强度

		sb.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));//电池电量

		sb.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));//电流

		sb.append(DataTypeConverter.DecConvertHex(getVoltage()));//电压

		// The stored power value is never written here; this byte is always the constant FF.
		sb.append("FF");//功率
		sb.append(DataTypeConverter.DecConvertHex(getCoolingValveOutputVoltage()));//制冷阀输出电压
		sb.append(DataTypeConverter.DecConvertHex(getHotValveOutputVoltage()));//制热阀输出电压
		// Appended as held, so it keeps the eight characters that setTypeOneData read at 24..32.
		sb.append(getReserved0());//保留
		// Writes "01" for on and "00" for off; setTypeOneData treats only "01" as on.
		sb.append(getPowerOn()?"01":"00");//空调开关

		sb.append(TmpUtils.tptToData(getTptSetting()));//设置温度

		sb.append(getMode());//固定、智能、定时、计划模式

		sb.append(getCurWindSpeed());//当前风速

		sb.append(getCurTptModel());//当前温度模式

		sb.append(TmpUtils.tptToData(getTptProgramModel()));//程序模式温度

		sb.append(getStatusProgramModel());//状态参数

		sb.append(TmpUtils.tptToData(getTptLowProtected()));//低温保护温度

		sb.append(getLock()?"01":"00");//锁定状态

		sb.append(DataTypeConverter.DecConvertHex(getLanStatus()));//组网状态

		sb.append(getSmartModel());//体感模式

		sb.append(getReserved());//保留

		return sb.toString();
	}

	@Override
	public void setTypeOneData(String newData) {
		// Drops six leading characters, then reads two-character fields at fixed offsets. The
		// remaining data must hold at least 54 characters or substring throws, and everything from
		// 54 on goes to reserved.
		String data=newData.substring(6);

		String tpt=data.substring(0,2);//当前室内温度
		setInnerTpt(TmpUtils.DataToTpt(tpt));

		String msg=data.substring(2,4);//外接24V输出状态：0、关闭，1、打开
		setOutStatus((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(4,6);//空调工作状态
		setAirStatus((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(6,8);//报警状态
		setAlarmStatus((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(8,10);//室内机信号强度
		setSignalStrenth((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(10,12);//rf信号强度
		setRFSignalStrenth((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(12,14);//电池电量
		setBatteryStrength((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(14,16);//电流
		setCurrentStrength((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(16,18);//电压
		setVoltage((int) DataTypeConverter.HexConverDec(msg));

		// Power is the one byte that getDataFieldTypeOne writes as FF; FF (255) is taken as no
		// reading and stored as 0.
		msg=data.substring(18,20);
		int total=(int)DataTypeConverter.HexConverDec(msg);
		if(total==255){
			setPower(0);
		}else{
			setPower(total);
		}

		//制冷阀输出电压
		msg=data.substring(20,22);
		setCoolingValveOutputVoltage((int) DataTypeConverter.HexConverDec(msg));

		//制热阀输出电压
		msg=data.substring(22,24);
		setHotValveOutputVoltage((int) DataTypeConverter.HexConverDec(msg));

		msg=data.substring(24,32);//保留
		setReserved0(msg);

		msg=data.substring(32,34);//空调开关
		// Only the exact text "01" means on; "00", "FF" and any other byte read as off.
		if(msg.equals("01")){
			setPowerOn(true);
		}else{
			setPowerOn(false);
		}

		msg=data.substring(34, 36);//设置温度
		setTptSetting(TmpUtils.DataToTpt(msg));


		// Mode, wind speed, temperature mode and status parameter are kept as raw two-character
		// text, not decoded numbers, and the builder writes them back unchanged.
		msg=data.substring(36,38);;//固定、智能、定时、计划模式
		setMode(msg);

		msg=data.substring(38,40);//当前风速
		setCurWindSpeed(msg);

		msg=data.substring(40,42);//当前温度模式
		setCurTptModel(msg);

		msg=data.substring(42,44);//程序模式温度
		setTptProgramModel(TmpUtils.DataToTpt(msg));

		msg=data.substring(44,46);//状态参数
		setStatusProgramModel(msg);

		msg=data.substring(46,48);//低温保护温度
		setTptLowProtected(TmpUtils.DataToTpt(msg));

		msg=data.substring(48, 50);//锁定状态
		// The opposite test to the power byte: only "00" means unlocked, so both "01" and "FF"
		// read as locked.
		if(msg.equals("00")){
			setLock(false);
		}else{
			setLock(true);
		}

		msg=data.substring(50, 52);//组网状态
		setLanStatus((int)DataTypeConverter.HexConverDec(msg));

		msg=data.substring(52,54);//体感模式
		setSmartModel(msg);

		msg=data.substring(54);//保留
		setReserved(msg);
	}

	@Override
	public void setTypeTwoData(String data) {
		// Skips the same six-character prefix and needs at least 40 characters after it.
		// Characters 18..20 are not read, and everything from 40 on goes to reserved.
		data=data.substring(6);

		String tpt=data.substring(0, 2);//温度校准
		// setTptCalibrated re-encodes the decoded value with tptToData, so this field holds hex
		// text rather than a float.
		setTptCalibrated(TmpUtils.DataToTpt(tpt));
		tpt =data.substring(2, 4);//最大温度
		setMaxTptSetting(TmpUtils.DataToTpt(tpt));
		tpt =data.substring(4, 6);//最小温度
		setMinTptSetting(TmpUtils.DataToTpt(tpt));

		tpt =data.substring(6, 8);//内部传感器类型
		setSensorType(tpt);

		String msg1=data.substring(8,10);//外接传感器类型
		setExternalSensorType(msg1);

		// One byte feeds two fields: any value other than "00" sets the fan status true, and its
		// numeric value becomes the fan model. For example, "03" gives status true and model 3.
		if(data.substring(10,12).equals("00")){
			setDraughtFanStatus(false);
		}else{
			setDraughtFanStatus(true);//送风风机停机
		}

		setDraughtFanModel((int) DataTypeConverter.HexConverDec(data.substring(10,12)));//送风风机型号


		tpt = data.substring(12, 14);//制冷模式
		setCoolingModelDomain(tpt);

		tpt = data.substring(14, 16);//制热模式
		setHotModelDomain(tpt);

		tpt = data.substring(16, 18);//模式限制
		setModelLimit(tpt);


		tpt = data.substring(20, 22);//工作模式
		setWorkModel(tpt);


		tpt = data.substring(22, 24);//制冷模式温度
		setCoolingModelTpt(TmpUtils.DataToTpt(tpt));

		tpt = data.substring(24, 26);//制热模式温度
		setHotModelTpt(TmpUtils.DataToTpt(tpt));

		tpt = data.substring(26, 28);//PID类型
		setPIType(tpt);

		tpt = data.substring(28, 30);//P值
		setPValue(tpt);

		tpt = data.substring(30, 32);//I值
		setIValue(tpt);

		tpt = data.substring(32, 34);//音量
		// Volume is the only one of the remaining fields decoded to an int; the settings after it
		// stay raw text.
		setAudioSetting((int)DataTypeConverter.HexConverDec(tpt));

		tpt = data.substring(34, 36);//背光时间
		setBacklightTime(tpt);

		tpt = data.substring(36, 38);//背光亮度
		setBackLightLuminance(tpt);

		tpt = data.substring(38, 40);//LED类型
		setLEDType(tpt);

		tpt = data.substring(40);//保留3
		setReserved(tpt);
	}

	public void setOutStatus(int status){
		this.outStatus = status;
	}

	public int getOutStatus(){
		return outStatus;
	}

	public void setAirStatus(int status){
		this.status = status;
	}

	public int getAirStatus(){
		return status;
	}

	public void setAlarmStatus(int param){
		this.alarmStatus = param;
	}

	public int getAlarmStatus(){
		return alarmStatus;
	}

	@Override
	public void changeMode(String mode) {
		// The mode is stored before the inherited commit is called, so anything commit builds from
		// getMode already sees the new value.
		setMode(mode);
		commit(null);
	}

	public void setCoolingValveOutputVoltage(int param){
		this.coolingValveOutputVoltage = param;
	}

	public int getCoolingValveOutputVoltage(){
		return coolingValveOutputVoltage;
	}

	public void setHotValveOutputVoltage(int param){
		this.hotValveOutputVoltage = param;
	}

	public int getHotValveOutputVoltage(){
		return hotValveOutputVoltage;
	}

	public void setReserved0(String param){
		this.reserved0 = param;
	}

	public String getReserved0(){
		return reserved0;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		// Falls back to "00" when no mode was set, so the builder appends two digits rather than
		// the text null.
		return mode==null?"00":mode;
	}

	public void setCurWindSpeed(String param) {
		// A value that is not exactly two characters long is logged and ignored, and the previous
		// speed is kept. A null argument throws NullPointerException at length().
		if(param.length()!=2){
			Log4j.e("请输入正确的参数");
		}else{
			curWindSpeed = param;
		}
	}

	public String getCurWindSpeed() {
		return curWindSpeed;
	}

	public void setCurTptModel(String param) {
		curTptModel = param;
	}

	public String getCurTptModel() {
		return curTptModel;
	}

	public void setStatusProgramModel(String param) {
		statusProgramModel = param;
	}

	public String getStatusProgramModel() {
		return statusProgramModel;
	}

	public void setReserved(String param) {
		reserved = param;
	}

	public String getReserved() {
		return reserved;
	}

	public void setTptCalibrated(float param) {
		// Stores the hex text form, not the float; getTptCalibrated returns "00" until a value is
		// set.
		tptCalibrated = TmpUtils.tptToData(param);
	}

	public String getTptCalibrated() {
		return tptCalibrated==null?"00":tptCalibrated;
	}

	public void setSensorType(String param) {
		sensorType = param;
	}

	public String getSensorType() {
		// Returns "00" when unset; getExternalSensorType has no such fallback and can return null.
		return sensorType==null?"00":sensorType;
	}

	public String getExternalSensorType() {
		return externalSensorType;
	}

	public void setExternalSensorType(String externalSensorType) {
		this.externalSensorType = externalSensorType;
	}

	public void setDraughtFanStatus(boolean param) {
		draughtFanStatus = param;
	}

	public boolean getDraughtFanStatus() {
		return draughtFanStatus;
	}

	public void setDraughtFanModel(int param) {
		draughtFanModel = param;
	}

	public int getDraughtFanModel() {
		return draughtFanModel;
	}

	public void setCoolingModelDomain(String param){
		this.coolingModelDomain = param;
	}

	public String getCoolingModelDomain(){
		return coolingModelDomain;
	}


	public void setHotModelDomain(String param){
		this.hotModelDomain = param;
	}

	public String getHotModelDomain(){
		return hotModelDomain;
	}

	public void setModelLimit(String param){
		this.modelLimit = param;
	}

	public String getModelLimit(){
		return modelLimit;
	}

	public void setWorkModel(String param){
		this.workModel = param;
	}

	public String getWorkModel(){
		return workModel;
	}

	public void setCoolingModelTpt(float param){
		this.coolingModelTpt = param;
	}

	public float getCoolingModelTpt(){
		return coolingModelTpt;
	}

	public void setHotModelTpt(float param){
		this.hotModelTpt = param;
	}

	public float getHotModelTpt(){
		return hotModelTpt;
	}

	public void setPIType(String param){
		this.PIType = param;
	}

	public String getPIType(){
		return PIType;
	}

	public void setPValue(String param){
		this.PValue = param;
	}

	public String getPValue(){
		return PValue;
	}

	public void setIValue(String param){
		this.IValue = param;
	}

	public String getIValue(){
		return IValue;
	}

	public void setAudioSetting(int param){
		this.audioSetting = param;
	}

	public int getAudioSetting(){
		return audioSetting;
	}

	public void setBacklightTime(String param){
		this.backlightTime = param;
	}

	public String getBacklightTime(){
		return backlightTime;
	}

	public void setBackLightLuminance(String param){
		this.backlightLuminance = param;
	}

	public String getBacklightLuminance(){
		return backlightLuminance;
	}

	public void setLEDType(String param){
		this.ledType = param;
	}

	public String getLEDType(){
		return ledType;
	}
}
