package com.renmevex.client.user;

/**
 * The reply of an SDK authorisation.
 */
public class ResponseSDKAuthEntity {
	private int status;
	private String accessToken;
	private int expiresIn;
	private String openId;
	private int errCode;
	private String errMessage;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
}
