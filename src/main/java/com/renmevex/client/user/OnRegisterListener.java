/*
 * Callback for registration, giving the general response and fast-registration entity.
 */
package com.renmevex.client.user;

/**
 * 注册结果回调
 *
 */
public interface OnRegisterListener {
	void onRegister(ResponseGeneralEntity entity,
			ResponseFastRegisterEntity fastRegister);
}
