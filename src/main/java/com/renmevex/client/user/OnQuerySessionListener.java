/*
 * Callback that receives the session query response entity.
 */
package com.renmevex.client.user;

/**
 * session查询回调
 *
 */
public interface OnQuerySessionListener {
	void onQuerySession(ResponseQuerySessionEntity entity);
}
