/*
 * Callback that receives the general server response after a head image upload.
 */
package com.renmevex.client.user;

/**
 * 头像上传回调
 *
 */
public interface OnUploadHeadImageListener {
	void onUploadHeadImage(ResponseGeneralEntity entity);
}
