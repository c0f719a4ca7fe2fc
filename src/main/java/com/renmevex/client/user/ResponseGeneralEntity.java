package com.renmevex.client.user;

/**
 * The general reply of the account service: Status (1 = ok), errCode and errMess.
 */
public class ResponseGeneralEntity {
	private int status;
	private int errCode;
	private String errMsg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	@Override
	public String toString() {
		return "ResponseGeneralEntity [status=" + status + ", errCode=" + errCode + ", errMsg=" + errMsg + "]";
	}
}
