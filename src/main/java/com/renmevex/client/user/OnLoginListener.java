/*
 * Callback that receives the login response entity.
 */
package com.renmevex.client.user;

/**
 * 登录结果回调
 *
 */
public interface OnLoginListener {
	void onLogin(ResponseLoginEntity entity);
}
