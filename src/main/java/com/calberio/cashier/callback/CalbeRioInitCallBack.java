/*
 * Callback telling a caller whether a payment channel finished setup, with error code and text on
 * failure.
 */
package com.calberio.cashier.callback;

/**
 * 初始化回调接口
 */
public interface CalbeRioInitCallBack {

    void onInitSuccess();

    void onInitFailed(int iErr, String strErrMsg);

}
