/*
 * Callback that receives channels available under an app id.
 */
package com.renmevex.client.user;

/**
 * 查询Appid下可用渠道信息结果回调
 *
 */
public interface OnQueryAppInfoListener {
	void onQueriedAppInfo(ResponseQueryAppInfoEntity entity);
}
