/*
 * Callback receiving a single integer payment state when a payment finishes.
 */
package com.renmevex.client.remote;

public interface OnSynthesisPayMessageListener {

    /**
     * 
     * @param state
     *            0为成功
     */
    public void onPayState(int state);
}
