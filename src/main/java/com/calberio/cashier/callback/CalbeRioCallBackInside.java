/*
 * Abstract receiver for an internal integer payment result, holding a public
 * CalberioCashierCallBack that setCallBack replaces.
 */
package com.calberio.cashier.callback;

/**
 * 自定义类，用于管理CallBack
 */
public abstract class CalbeRioCallBackInside {
    public CalberioCashierCallBack callBack = null;

    public void setCallBack(CalberioCashierCallBack aCallBack) {
        callBack = aCallBack;
    }

    public abstract void onCalberioCallBack(int iErr);
}
