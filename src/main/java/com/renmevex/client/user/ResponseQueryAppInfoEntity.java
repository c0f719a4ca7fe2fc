package com.renmevex.client.user;

/**
 * A third-party app's name, owner and icon.
 */
public class ResponseQueryAppInfoEntity {
	private String appName;
	private String appOwner;
	private String appIcon;
	private int status;
	private int errCode;
	private String errMessage;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppOwner(String appOwner) {
		this.appOwner = appOwner;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
}
