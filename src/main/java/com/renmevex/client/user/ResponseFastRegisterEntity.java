package com.renmevex.client.user;

/**
 * The account that a fast sign-up made.
 */
public class ResponseFastRegisterEntity {
	private String openID;
	private String photoUrl;
	private int sex;
	private String userName;
	private String userKey;
	private String userSecret;

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserSecret() {
		return userSecret;
	}

	public void setUserSecret(String userSecret) {
		this.userSecret = userSecret;
	}
}
