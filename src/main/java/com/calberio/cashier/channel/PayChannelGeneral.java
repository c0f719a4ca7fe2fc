/*
 * Base for each payment channel, found by the manager through strPayChannelId. createPayChannel
 * prepares the channel and reports through the init callback, then usePayChannel launches payment
 * with pre-order parameters. The shown subclasses store the activity in mActivity during
 * createPayChannel, so create must run before use.
 */
package com.calberio.cashier.channel;

import android.app.Activity;

import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.callback.CalbeRioInitCallBack;
import com.calberio.cashier.entity.CalberioPayEntity;
import com.calberio.cashier.entity.PrePayParam;

/**
 * 各支付渠道基类
 */
public abstract class PayChannelGeneral {
    /**
     * Compared with equals against the requested id; the empty default only matches an empty id.
     */
    public String strPayChannelId = "";//初始化支付渠道id
    public Activity mActivity;

    /**
     * 创建支付渠道
     *
     * @param activity     调起支付对应的Activity
     * @param initCallBack 初始化回调
     */
    public abstract void createPayChannel(final Activity activity, CalbeRioInitCallBack initCallBack);

    /**
     * 使用支付渠道
     *
     * @param calberioPayEntity 商店信息实体
     * @param calbeRioCallBack  支付结果回调
     */
    public abstract void usePayChannel(CalberioPayEntity calberioPayEntity,
                                       PrePayParam PrePayParam, CalbeRioCallBackInside calbeRioCallBack);
}
