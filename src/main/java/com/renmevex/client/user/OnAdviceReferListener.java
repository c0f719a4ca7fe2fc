/*
 * Callback that receives the general server response after submitting user feedback.
 */
package com.renmevex.client.user;

/**
 * 用户反馈结果回调
 *
 */
public interface OnAdviceReferListener {
	void onAdviceRefer(ResponseGeneralEntity entity);
}
