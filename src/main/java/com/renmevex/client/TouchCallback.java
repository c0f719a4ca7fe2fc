/*
 * Declares a single no-argument callback method that implementers supply.
 */
package com.renmevex.client;

public interface TouchCallback {
	public void onTouchCallback();
}
