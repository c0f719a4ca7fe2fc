/*
 * Callback that receives the response entity after SDK authentication finishes.
 */
package com.renmevex.client.user;

/**
 * sdk认证完成回调
 *
 */
public interface OnSDKAuthListener {
	void onSDKAuthFinish(ResponseSDKAuthEntity entity);
}
