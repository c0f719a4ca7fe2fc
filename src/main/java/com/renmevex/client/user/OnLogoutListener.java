/*
 * Callback that receives the general server response after logout.
 */
package com.renmevex.client.user;

/**
 * 登出状态回调
 *
 */
public interface OnLogoutListener {
	void onLogout(ResponseGeneralEntity entity);
}
