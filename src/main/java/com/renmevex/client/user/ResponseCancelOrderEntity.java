package com.renmevex.client.user;

/**
 * The reply of an order cancellation.
 */
public class ResponseCancelOrderEntity {
	private int status;
	private int errCode;
	private String errMessage;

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
