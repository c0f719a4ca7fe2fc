package com.renmevex.client.user;

/**
 * The state of a third-party app's session.
 */
public class ResponseQuerySessionEntity {
	private int status;
	private String accessToken;
	private String openId;
	private int expiresSeconds;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setExpiresSeconds(int expiresSeconds) {
		this.expiresSeconds = expiresSeconds;
	}
}
