/*
 * Callback that receives the response to checking an SMS verification code.
 */
package com.renmevex.client.user;

/**
 * 请求校验短信验证码结果回调
 *
 */
public interface OnCheckVerifyCodeListener {
	void OnCheckVerifyCode(ResponseGeneralEntity entity);
}
