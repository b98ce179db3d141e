/*
 * Base state for a device that exchanges hex-text packets. It maps each DeviceType code to an
 * eight-digit hex string and holds the device's context, entity, token, command and sequence
 * fields. It can also take the token, a version byte and the command from a received packet. The
 * packet constructor runs parseHexString before any subclass field initializer or constructor
 * body, so subclasses start with those three values set. setDeviceEntity replaces the entity as a
 * whole rather than editing it.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.HexHelper;

import java.util.HashMap;

abstract public class AbstractSmartDevice {

    /**
     * Keyed by DeviceType.getType(), each value is that code written as eight zero-padded hex
     * digits, e.g. AirType 0x00000101 maps to "00000101". It is filled once in the static block,
     * and getDeviceTypeFullValue is its only reader.
     */
    private static final HashMap<Integer, String> typeMap;
    static{
        typeMap = new HashMap<Integer, String>();
        typeMap.put(DeviceType.HeatType.getType(), "00000001");//采暖
        typeMap.put(DeviceType.AirType.getType(), "00000101");//冷暖空调
        typeMap.put(DeviceType.HostType.getType(), "00000201");//新风主机
        typeMap.put(DeviceType.HeadType.getType(), "00000401");//前置面板
        typeMap.put(DeviceType.PluginType.getType(), "00040001");//弱电插排
        typeMap.put(DeviceType.PluginTypeStrong.getType(), "00040002");//强电插排
        typeMap.put(DeviceType.BoilerType.getType(), "00020001");//锅炉
        typeMap.put(DeviceType.RocType.getType(), "00060001");//场景主机
        typeMap.put(DeviceType.PowerType.getType(), "00000003");//供电器
        typeMap.put(DeviceType.HeatElecType.getType(), "00000002");//地暖
        typeMap.put(DeviceType.HeatWaterType.getType(), "00000004");//热水锅炉
        typeMap.put(DeviceType.Dispatcher.getType(), "00000005");//强弱电调度器

        typeMap.put(DeviceType.AirOsdType.getType(), "00080001");//OSD空调

        typeMap.put(DeviceType.AirKingType.getType(), "00070101");//A3空调
        typeMap.put(DeviceType.AirMediaType.getType(), "00070001");//空调
        typeMap.put(DeviceType.LolutBjType.getType(), "11223344");//电采暖
        typeMap.put(DeviceType.AirPureType.getType(), "11223355");//空气净化器
        typeMap.put(DeviceType.WaterPureType.getType(), "11223366");//净水机
        typeMap.put(DeviceType.HotWaterType.getType(), "11223377");//热水器
    }

    public enum DeviceStatus {
        START, CONNECTTED,OFFLINE,FAIL;
    };

    /**
     * 设备类型与类型值的对应映射表
     */
    public enum DeviceType {
    	/**
    	 * Each constant's code is also a key in typeMap. A constant added here needs a matching
    	 * put in the static block, or getDeviceTypeFullValue returns the fallback for it.
    	 */
    	HeatType(0x00000001),HostType(0x00000201), AirType(0x00000101), PluginType(0x00040001), PluginTypeStrong(0x00040002), HeadType(0x00000401), BoilerType(0x00020001), RocType(0x00060001),PowerType(0x00000003),HeatElecType(0x00000002),HeatWaterType(0x00000004),Dispatcher(0x00000005),AirOsdType(0x00080001),AirKingType(0x00070101),AirMediaType(0x00070001),LolutBjType(0x11223344),AirPureType(0x11223355),WaterPureType(0x11223366),HotWaterType(0x11223377);

        private final int type;

        private DeviceType(int index) {
            this.type = index;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 获取全类型字段值
     * @param type 类型简短标识（prdtype）
     * @return String 类型全名
     */
    public static String getDeviceTypeFullValue(int type){
    	// Unknown codes fall back to "00000001", the same string as HeatType, so e.g. type 7
    	// yields "00000001" and cannot be told apart from HeatType by the result.
    	if(typeMap.containsKey(type)){
    		return typeMap.get(type);
    	}else{
    		return "00000001";
    	}
    }

    protected Context mContext;
    protected DeviceEntity deviceEntity;
    protected DeviceStatus status;
    /**
     * Starts as Constants.APP_TOKEN and is overwritten by the packet's token when parseHexString
     * runs.
     */
    private String token = Constants.APP_TOKEN;
    protected int cmd;
    protected String cmdField;
    protected String dataField;
    protected int serverProtVersion;
    protected String crcToken;
    protected int flag;//流水号
    /**
     * Private, unlike its neighbours, so subclasses reach it only through getPackIndex and
     * setPackIndex.
     */
    private int packIndex;
    protected int ack;

    protected AbstractSmartDevice(Context context) {
        super();
        mContext = context;
    }

    /**
     * Parsing happens here, before subclass field initializers and constructor bodies run.
     */
    protected AbstractSmartDevice(Context context,String hexPacket) {
        super();
        mContext = context;
        parseHexString(hexPacket);
    }

    public Context getContext(){
        return this.mContext;
    }

    /**
     * Reads fixed-width hex text at two characters per byte: one-byte fields at 0..2 and 2..4, an
     * eight-character token at 4..12, three one-byte fields in 12..18, twelve-character spans at
     * 18..30 and 30..42, five one-byte fields in 42..52, and the data from 52 on. Input shorter
     * than 52 characters makes substring throw StringIndexOutOfBoundsException.
     */
    protected void parseHexString(String str) {
        int prm = (int) HexHelper.HexConverDec(str.substring(0, 2));
        int com = (int) HexHelper.HexConverDec(str.substring(2, 4));
        String token = str.substring(4, 12);
        int ver = (int) HexHelper.HexConverDec(str.substring(12, 14));
        int pt = (int) HexHelper.HexConverDec(str.substring(14, 16));
        int ver1 = (int) HexHelper.HexConverDec(str.substring(16, 18));
        String mac = str.substring(18, 30);
        String vcode = str.substring(30, 42);
        int flag1 = (int) HexHelper.HexConverDec(str.substring(42, 44));
        int result = (int) HexHelper.HexConverDec(str.substring(44, 46));
        int cmd = (int) HexHelper.HexConverDec(str.substring(46, 48));//命令类型
        int reserved = (int) HexHelper.HexConverDec(str.substring(48, 50));
        int datalen = (int) HexHelper.HexConverDec(str.substring(50, 52));
        String data = str.substring(52);
        // Of the parsed values, only three are written to the object: the token, the byte at
        // 16..18 and the command byte at 46..48. Each setter touches a separate field, so their
        // order does not matter.
        setToken(token);
        setServerProtVersion(ver1);
        setCmd(cmd);
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }

    /**
     * Builds a fresh DeviceEntity with slave id "00-00" and replaces the current entity. The
     * four-argument form does the same with a slave id the caller supplies.
     */
    public void setDeviceEntity(String prdtype, String mac, String validatecode) {
        DeviceEntity entity = new DeviceEntity();
        entity.setMac(mac);
        entity.setValidatecode(validatecode);
        entity.setPrdtype(prdtype);
        entity.setSlaveid("00-00");
        setDeviceEntity(entity);
    }

    public void setDeviceEntity(String prdtype, String mac, String validatecode, String slaveid){
		DeviceEntity entity = new DeviceEntity();
        entity.setMac(mac);
        entity.setValidatecode(validatecode);
        entity.setPrdtype(prdtype);
        entity.setSlaveid(slaveid);
        setDeviceEntity(entity);
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCmdField() {
        return cmdField;
    }

    public void setCmdField(String cmdField) {
        this.cmdField = cmdField;
    }

    public String getDataField() {
        return dataField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    public int getServerProtVersion() {
        return serverProtVersion;
    }

    public void setServerProtVersion(int serverProtVersion) {
        this.serverProtVersion = serverProtVersion;
    }

    public String getCrcToken() {
        return crcToken;
    }

    public void setCrcToken(String crcToken) {
        this.crcToken = crcToken;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public void setPackIndex(int packIndex) {
        this.packIndex = packIndex;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    /**
     * @return the flag
     */
    public int getFlag() {
        return flag;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

}
