/*
 * Callback for session refresh, giving the general response and user.
 */
package com.renmevex.client.user;

/**
 * 刷新session回调
 *
 */
public interface OnRefreshSessionListener {
	void onRefreshSession(ResponseGeneralEntity entity, UserInfoEntity user);
}
