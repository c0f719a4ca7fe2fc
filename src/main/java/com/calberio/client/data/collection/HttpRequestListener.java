/*
 * Receives HttpHelper's result on the main thread, as response text or an error code with a
 * message.
 */
package com.calberio.client.data.collection;

public interface HttpRequestListener {
	public void onSuccess(String json);

	public void onError(int errorCode, String errorMsg);
}
