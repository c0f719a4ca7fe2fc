/*
 * Callback receiving a single data string for an app payment request.
 */
package com.renmevex.client.remote;

public interface OnPayOnTVListener {

    void onRequestPayForApp(String data);
}
