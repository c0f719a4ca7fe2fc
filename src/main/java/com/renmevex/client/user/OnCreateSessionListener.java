/*
 * Callback that receives the response entity after creating a session.
 */
package com.renmevex.client.user;

/**
 * session创建回调
 *
 */
public interface OnCreateSessionListener {
	void onCreateSession(ResponseCreateSessionEntity entity);
}
