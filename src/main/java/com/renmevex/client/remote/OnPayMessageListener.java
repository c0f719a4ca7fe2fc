/*
 * Callback receiving pay type, user id and an OrderEntity describing the order.
 */
package com.renmevex.client.remote;

public interface OnPayMessageListener {

    public void onPay(int payType, String uid, OrderEntity orderInfo);
}
