package com.renmevex.client.user;

/**
 * The reply of the random-account request, with the account name that the service picked.
 */
public class ResponseRandomAccountEntity {
	private int status;
	private String errMsg;
	private int errCode;
	private String account;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
