package com.calberio.cashier.callback;

/**
 * 集成SDK调起支付及接收支付结果的Callback接口
 */
public interface CalberioCashierCallBack {
    /**
     * 支付结果
     *
     * @param iErr 支付结果
     */
    void onPayResult(int iErr);
}
