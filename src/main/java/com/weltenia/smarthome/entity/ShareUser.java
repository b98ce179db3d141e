package com.weltenia.smarthome.entity;

/**
 * 家人（好友）
 */
public class ShareUser {
	/**
	 * A family member or friend record, or, with person set to false, a placeholder row for the
	 * add button.
	 */
	private String userId;
	private String friendId;
	private String friendName;
	private String friendTag;
	private String friendPicture;
	private int shareCount;
	/** false: 添加家人按钮 */
	private boolean person = true;

	public String getUserId() {
		return userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getFriendTag() {
		return friendTag;
	}

	/**
	 * friendTag is the one server field that can be changed here.
	 */
	public void setFriendTag(String friendTag) {
		this.friendTag = friendTag;
	}

	public String getFriendPicture() {
		return friendPicture;
	}

	public int getShareCount() {
		return shareCount;
	}

	public boolean isPerson() {
		return person;
	}

	public void setPerson(boolean person) {
		this.person = person;
	}
}
