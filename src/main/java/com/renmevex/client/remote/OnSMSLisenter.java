/*
 * Callback asked to send a text message with number and content.
 */
package com.renmevex.client.remote;

public interface OnSMSLisenter {
	/**
	 * 调用此方法实现发送短信功能,参数为电话号码,发送内容
	 */
	void onSendMessage(String phoneNum, String data);
}
