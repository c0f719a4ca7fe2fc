/*
 * Callback that receives the response entity holding a random account.
 */
package com.renmevex.client.user;

public interface OnGetRandomAccountListener {
	void onGetRandomAccount(ResponseRandomAccountEntity entity);
}
