/*
 * The logged-in user. Nickname, address and picture can be edited, while userid and username are
 * read-only here.
 */
package com.weltenia.smarthome.entity;

/**
 * 登录用户，字段名与服务器返回的json键相同
 */
public class User {
	private String userid;
	private String username;
	private String nickname;
	private String address;
	private String picurl;

	/**
	 * Used to build the "user/{userid}/equipment" request path.
	 */
	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
