/*
 * Callback that reports only whether the session is valid, as a boolean.
 */
package com.renmevex.client.user;

/**
 * session响应回调
 *
 */
public interface OnConfirmSessionListener {
	void onConfirmSession(boolean isValidSession);
}
