/*
 * One device record for sharing screens. Only the check flag is writable here, so the user can
 * toggle which devices to share.
 */
package com.weltenia.smarthome.entity;

/**
 * 用户的设备记录（permissions "1" 自己绑定的，"2" 共享给我的）
 */
public class ShareDevice {
	private String equipmentId;
	private String equipmentName;
	private String equipmentPicture;
	private String emac;
	/**
	 * Slave MAC kept alongside emac to tell devices behind one master apart.
	 */
	private String eslavemac;
	private String permissions;
	private String tagName;
	/** 是否选中共享 */
	private boolean check;

	public String getEquipmentId() {
		return equipmentId;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public String getEquipmentPicture() {
		return equipmentPicture;
	}

	public String getEmac() {
		return emac;
	}

	public String getEslavemac() {
		return eslavemac;
	}

	public String getPermissions() {
		return permissions;
	}

	public String getTagName() {
		return tagName;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * The only setter; every other field has a getter alone.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}
}
