/*
 * Singleton that routes a payment request to one of three channel objects by id. startPay shows
 * the shared loading dialog, initializes the channel, fetches a pre-order over HTTP using the
 * entity's strSearchId, and passes the returned PrePayParam to that channel's usePayChannel. Every
 * failure path reports result 1 to the caller, except a missing WeChat install, which shows a
 * toast instead. The activity is held statically and set through getInstance, so it must be
 * supplied before startPay runs.
 */
package com.calberio.cashier.channel;

import android.app.Activity;
import android.widget.Toast;

import com.renmevex.cashier.R;
import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.callback.HttpRequestListener;
import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.callback.CalbeRioInitCallBack;
import com.calberio.cashier.entity.CalberioPayEntity;
import com.calberio.cashier.entity.PrePayParam;
import com.calberio.cashier.http.HttpCenter;
import com.calberio.cashier.util.LogUtil;
import com.calberio.cashier.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道管理器
 */
public class PayChannelMan {
    /**
     * Each channel's constructor copies one of these ids into its strPayChannelId.
     */
    public static final String PAY_CHANNEL_WECHAT = "2001";
    public static final String PAY_CHANNEL_ALYPAY = "2002";
    public static final String PAY_CHANNEL_PAYPAL = "2003";

    /**
     * Searched in order by getPayChannel; the first channel whose id matches wins.
     */
    private final List<PayChannelGeneral> mListPayChannels;
    /**
     * Shared by every caller of getInstance; used for the toast and handed to createPayChannel.
     */
    private static Activity mActivity;
    private static PayChannelMan payChannelMan = null;

    private PayChannelMan() {
        //初始化所有支付渠道
        mListPayChannels = new ArrayList<>();
        mListPayChannels.add(new PayChannelWeChat());
        mListPayChannels.add(new PayChannelPaypal());
        mListPayChannels.add(new PayChannelAliPay());
    }

    /**
     * 开始支付（初始化+支付）
     *
     * @param channelId       支付渠道id
     * @param calberioPayEntity 商店信息实体
     * @param calbeRioCallBack  支付结果回调
     */
    public void startPay(final String channelId, final CalberioPayEntity calberioPayEntity, final CalbeRioCallBackInside calbeRioCallBack) {
        // Channels dismiss this dialog before launching payment; in this class only the
        // WeChat-not-installed branch dismisses it.
        PayCenterActivity.payingLoadingDialog.show();
        initPayChannel(channelId, new CalbeRioInitCallBack() {
            @Override
            public void onInitSuccess() {
                //拉取预订单并调起支付
                usePayChannel(channelId, calberioPayEntity, calbeRioCallBack);
            }

            @Override
            public void onInitFailed(int iErr, String strErrMsg) {
                //微信未安装时弹出文字提示，让用户先安装好微信
                if (iErr == 5 && channelId.equals(PAY_CHANNEL_WECHAT)) {
                    PayCenterActivity.payingLoadingDialog.dismiss();
                    Toast.makeText(mActivity, R.string.calberio_cashier_wechat_not_exist, Toast.LENGTH_LONG).show();
                } else {
                    calbeRioCallBack.onCalberioCallBack(1);
                }
            }
        });
    }

    /**
     * 初始化支付渠道
     *
     * @param channelId    支付渠道id
     * @param initCallBack 初始化回调
     */
    private void initPayChannel(String channelId, CalbeRioInitCallBack initCallBack) {
        PayChannelGeneral pc = getPayChannel(channelId);
        if (pc == null) {
            // An unrecognised id fails synchronously with code 6, before any channel is touched.
            initCallBack.onInitFailed(6, "传输了未知支付渠道！");
        } else {
            pc.createPayChannel(mActivity, initCallBack);
        }
    }

    /**
     * 拉取预订单并调起支付
     */
    private void usePayChannel(final String channelId, final CalberioPayEntity calberioPayEntity, final CalbeRioCallBackInside calbeRioCallBack) {
        final PayChannelGeneral pc = getPayChannel(channelId);
        // Without a search id no pre-order request is made and the caller gets 1 at once.
        if (!StringUtil.isEmpty(calberioPayEntity.strSearchId)) {
            HttpCenter.asynPreOrderWithChannel(channelId, calberioPayEntity.strSearchId, channelId, new HttpRequestListener() {
                @Override
                public void onRequestSucccess(Object object) {
                    LogUtil.d("asynPreOrderWithChannel....onRequestSucccess.....");
                    // Assumes HttpCenter delivers a PrePayParam for this request.
                    PrePayParam param = (PrePayParam) object;
                    // pc was found for the same id that passed initPayChannel, so it is not null
                    // here.
                    pc.usePayChannel(calberioPayEntity, param, calbeRioCallBack);
                }

                @Override
                public void onRequestFailed(String errorMsg) {
                    calbeRioCallBack.onCalberioCallBack(1);
                }
            });

        } else {
            calbeRioCallBack.onCalberioCallBack(1);
        }
    }

    /**
     * 获取支付渠道实例
     *
     * @param channelId 支付渠道id
     * @return 支付渠道实例；为空表示失败
     */
    private PayChannelGeneral getPayChannel(String channelId) {
        for (PayChannelGeneral pc : mListPayChannels) {
            if (pc.strPayChannelId.equals(channelId)) {
                return pc;
            }
        }
        return null;
    }

    /**
     * Creates the instance on first call; a null activity keeps the previously stored one.
     */
    public static PayChannelMan getInstance(Activity activity) {
        if (payChannelMan == null) {
            payChannelMan = new PayChannelMan();
        }
        if (activity != null) {
            mActivity = activity;
        }
        return payChannelMan;
    }
}
