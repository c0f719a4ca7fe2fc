package com.renmevex.client.user;

/**
 * The reply of a log-in (by account and password, or by WeChat/QQ).
 */
public class ResponseLoginEntity {
	private int status;
	private String userKey;
	private String userSecret;
	private String openId;
	private String headImgUrl;
	private String userName;
	private int sex;
	private String account;
	private String errMess;
	private int errCode;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setErrMess(String errMess) {
		this.errMess = errMess;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	@Override
	public String toString() {
		return "ResponseLoginEntity [status=" + status + ", userKey=" + userKey + ", userSecret=" + userSecret + ", openId=" + openId + ", headImgUrl=" + headImgUrl + ", userName=" + userName + ", sex=" + sex + ", account=" + account + ", errMess=" + errMess + ", errCode=" + errCode + "]";
	}
}
