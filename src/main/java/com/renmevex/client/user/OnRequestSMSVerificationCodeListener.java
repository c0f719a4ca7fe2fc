/*
 * Callback that receives the general server response to an SMS code request.
 */
package com.renmevex.client.user;

/**
 * 请求短信验证码结果回调
 *
 */
public interface OnRequestSMSVerificationCodeListener {
	void onRequestSMSVerificationCode(ResponseGeneralEntity entity);
}
