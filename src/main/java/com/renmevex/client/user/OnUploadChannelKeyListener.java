/*
 * Callback that receives the general server response after channel authentication.
 */
package com.renmevex.client.user;

/**
 *渠道认证完成回调
 *
 */
public interface OnUploadChannelKeyListener {
	void onUploadChannelKey(ResponseGeneralEntity entity);
}
