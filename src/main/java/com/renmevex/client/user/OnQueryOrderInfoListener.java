/*
 * Callback that receives the order query response entity.
 */
package com.renmevex.client.user;

/**
 * 请求订单结果回调
 *
 */
public interface OnQueryOrderInfoListener {
	void onFinishQueryOrderInfo(ResponseQueryOrderInfoEntity entity);
}
