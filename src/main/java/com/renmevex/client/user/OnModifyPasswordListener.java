/*
 * Callback that receives the general server response after a password change.
 */
package com.renmevex.client.user;

/**
 * 修改密码回调
 *
 */
public interface OnModifyPasswordListener {
	void onModifyPassword(ResponseGeneralEntity entity);
}
