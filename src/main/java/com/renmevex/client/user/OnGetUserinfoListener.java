/*
 * Callback for a user info query, giving the general response and user.
 */
package com.renmevex.client.user;

/**
 * User信息查询结果回调
 */
public interface OnGetUserinfoListener {
	void onGetUserinfo(ResponseGeneralEntity entity, UserInfoEntity user);
}
