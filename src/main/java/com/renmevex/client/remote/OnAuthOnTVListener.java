/*
 * Callback carrying an app authorization request's id, package, order and data.
 */
package com.renmevex.client.remote;

public interface OnAuthOnTVListener {
    void onRequestAuthApp(String requestId, String app_package, String order_id, String data);
}
