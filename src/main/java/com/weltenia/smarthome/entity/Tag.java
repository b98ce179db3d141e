/*
 * A device group: numeric id and display name.
 */
package com.weltenia.smarthome.entity;

/**
 * 设备分组
 */
public class Tag {
	private int tagid;
	private String tagname;

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
}
