/*
 * Holds the descriptive record of one device, such as its identifiers, addresses, ports, versions,
 * status values and MAC, and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the 24 fields in a fixed sequence, and CREATOR's createFromParcel reads
 * them back in that exact sequence with matching types, so the two lists must change together.
 * Apart from parceling, the class is plain getters and setters with no checks. DeviceManager
 * compares the mac field to group devices.
 */
package com.weltenia.api.device;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceEntity implements Parcelable {
	/** 从机id */
	private String slaveid;
	
	/** 设备内网Ip */
	private String insideip;
	/**
	 * The outside address pairs with the int outsideport, while the inside port is kept as text in
	 * insideport.
	 */
	private String outsideip;
	private int tagid;
	private String updatetime;
	/** 端口号 */
	private int outsideport;
	private String customercode;
	private int status;
	private String hardcode;
	private String batchnum;
	private String prdtype;
	private String picurl;
	
	/**
	 * Stored and parceled as a String, unlike outsideport, so the two ports go through writeString
	 * and writeInt respectively.
	 */
	private String insideport;
	
	/**
	 * DeviceManager.putBaseDevice compares this value with equals to tie single devices to a
	 * combined device with the same MAC.
	 */
	private String mac;
	private String hardversion;
	private String prdno;
	/**
	 * Written with writeLong and read with readLong; it is the only long field in the parcel.
	 */
	private long createtime;
	
	/** 用户状态 */
	private int userstatus;
	
	private String validatecode;
	
	/** 设备id */
	private String equipmentid;
	private String name;
	private String permissions;
	private String softversion;
	private String softcode;

	@Override
	public int describeContents() {
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the parcel layout: slaveid first and softcode last, with ints for
		// tagid, outsideport, status and userstatus and a long for createtime.
		dest.writeString(slaveid);
		dest.writeString(insideip);
		dest.writeString(outsideip);
		dest.writeInt(tagid);
		dest.writeString(updatetime);
		dest.writeInt(outsideport);
		dest.writeString(customercode);
		dest.writeInt(status);
		dest.writeString(hardcode);
		dest.writeString(batchnum);
		dest.writeString(prdtype);
		dest.writeString(picurl);
		dest.writeString(insideport);
		dest.writeString(mac);
		dest.writeString(hardversion);
		dest.writeString(prdno);
		dest.writeLong(createtime);
		dest.writeInt(userstatus);
		dest.writeString(validatecode);
		dest.writeString(equipmentid);
		dest.writeString(name);
		dest.writeString(permissions);
		dest.writeString(softversion);
		dest.writeString(softcode);
	}
	
	/**
	 * Android uses this to rebuild instances, and it must be public static and named CREATOR.
	 */
	public static final Parcelable.Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {  
        @Override
        public DeviceEntity createFromParcel(Parcel source) {  
        	// Fills a fresh instance field by field; reading one value out of order would shift
        	// every later field.
        	DeviceEntity item = new DeviceEntity();  
            
        	item.slaveid = source.readString();
        	item.insideip = source.readString();
        	item.outsideip = source.readString();
        	item.tagid = source.readInt();
        	item.updatetime = source.readString();
        	item.outsideport = source.readInt(); 
        	item.customercode = source.readString();
        	item.status = source.readInt(); 
        	item.hardcode = source.readString(); 
        	item.batchnum = source.readString(); 
        	item.prdtype = source.readString(); 
        	item.picurl = source.readString(); 
        	item.insideport = source.readString(); 
        	item.mac = source.readString(); 
        	item.hardversion = source.readString(); 
        	item.prdno = source.readString(); 
        	item.createtime = source.readLong(); 
        	item.userstatus = source.readInt(); 
        	item.validatecode = source.readString(); 
        	item.equipmentid = source.readString(); 
        	item.name = source.readString(); 
        	item.permissions = source.readString(); 
        	item.softversion = source.readString(); 
        	item.softcode = source.readString(); 
        	
            return item;  
        }

		@Override
		public  DeviceEntity[] newArray(int size) {
			return new  DeviceEntity[size];  
		}


    };




	public String getSlaveid() {
		return slaveid;
	}

	public void setSlaveid(String slaveid) {
		this.slaveid = slaveid;
	}

	public String getInsideip() {
		return insideip;
	}

	public void setInsideip(String insideip) {
		this.insideip = insideip;
	}

	public String getOutsideip() {
		return outsideip;
	}

	public void setOutsideip(String outsideip) {
		this.outsideip = outsideip;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getOutsideport() {
		return outsideport;
	}

	public void setOutsideport(int outsideport) {
		this.outsideport = outsideport;
	}

	public String getCustomercode() {
		return customercode;
	}

	public void setCustomercode(String customercode) {
		this.customercode = customercode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHardcode() {
		return hardcode;
	}

	public void setHardcode(String hardcode) {
		this.hardcode = hardcode;
	}

	public String getBatchnum() {
		return batchnum;
	}

	public void setBatchnum(String batchnum) {
		this.batchnum = batchnum;
	}

	public String getPrdtype() {
		return prdtype;
	}

	public void setPrdtype(String prdtype) {
		this.prdtype = prdtype;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getInsideport() {
		return insideport;
	}

	public void setInsideport(String insideport) {
		this.insideport = insideport;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getHardversion() {
		return hardversion;
	}

	public void setHardversion(String hardversion) {
		this.hardversion = hardversion;
	}

	public String getPrdno() {
		return prdno;
	}

	public void setPrdno(String prdno) {
		this.prdno = prdno;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getUserstatus() {
		return userstatus;
	}

	public void setUserstatus(int userstatus) {
		this.userstatus = userstatus;
	}

	public String getValidatecode() {
		return validatecode;
	}

	public void setValidatecode(String validatecode) {
		this.validatecode = validatecode;
	}

	public String getEquipmentid() {
		return equipmentid;
	}

	public void setEquipmentid(String equipmentid) {
		this.equipmentid = equipmentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getSoftversion() {
		return softversion;
	}

	public void setSoftversion(String softversion) {
		this.softversion = softversion;
	}

	public String getSoftcode() {
		return softcode;
	}

	public void setSoftcode(String softcode) {
		this.softcode = softcode;
	}
}
