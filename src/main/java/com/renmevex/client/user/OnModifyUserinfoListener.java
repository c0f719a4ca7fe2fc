/*
 * Callback that receives the general server response after modifying user info.
 */
package com.renmevex.client.user;

/**
 * User信息修改结果回调
 *
 */
public interface OnModifyUserinfoListener {
	void onModifyUserinfo(ResponseGeneralEntity entity);
}
