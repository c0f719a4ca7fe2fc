package com.renmevex.client.user;

/**
 * The reply of a session creation for a third-party app.
 */
public class ResponseCreateSessionEntity {
	private int status;
	private String sessionId;
	private String authrizeCode;
	private String appName;
	private String appOwner;
	private String appIconUrl;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setAuthrizeCode(String authrizeCode) {
		this.authrizeCode = authrizeCode;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppOwner(String appOwner) {
		this.appOwner = appOwner;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}
}
