/*
 * Callback that receives the order-cancellation response entity.
 */
package com.renmevex.client.user;

/**
 * 取消订单结果回调
 *
 */
public interface OnCancelOrderListener {
	void onFinishCancelOrderInfo(ResponseCancelOrderEntity entity);
}
