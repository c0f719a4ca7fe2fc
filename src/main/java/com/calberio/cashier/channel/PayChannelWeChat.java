/*
 * Pays through WeChat. createPayChannel builds and registers the WeChat API object, then reports
 * code 5 if WeChat is not installed, success if it is registered and new enough for payment, and
 * code 4 otherwise. usePayChannel keeps the result callback in a static field and sends a pay
 * request built from the server's pre-order fields; the result arrives asynchronously outside
 * these methods.
 */
package com.calberio.cashier.channel;

import android.app.Activity;

import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.callback.CalbeRioInitCallBack;
import com.calberio.cashier.entity.CalberioPayEntity;
import com.calberio.cashier.entity.PrePayParam;
import com.calberio.cashier.util.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class PayChannelWeChat extends PayChannelGeneral {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Static so the stored callback can be reached through the class after this call returns; each
     * payment overwrites it.
     */
    public static CalbeRioCallBackInside mCalbeRioCallBack;
    public IWXAPI WXApi;

    public PayChannelWeChat() {
        strPayChannelId = PayChannelMan.PAY_CHANNEL_WECHAT;
    }

    @Override
    public void createPayChannel(final Activity activity, CalbeRioInitCallBack initCallBack) {
        LogUtil.i("wechat createPayChannel start........");
        mActivity = activity;
        // Rebuilt on every createPayChannel, which sendPayRequest needs before it can send.
        WXApi = WXAPIFactory.createWXAPI(mActivity, WECHAT_APP_ID, false);
        boolean isRegister = WXApi.registerApp(WECHAT_APP_ID);
        //微信支持支付所需的最低API版本
        boolean isPaySupported = WXApi.getWXAppSupportAPI() >= 570425345;
        boolean isInstalled = WXApi.isWXAppInstalled();
        LogUtil.d("isRegister = " + isRegister + "     isPaySupported = " + isPaySupported + "isInstalled = " + isInstalled);
        // Install is checked first so PayChannelMan can show its install toast for code 5.
        if (!isInstalled) {
            initCallBack.onInitFailed(5, "手机未安装微信！");
            return;
        }

        // Both flags must be true; either false yields code 4.
        if (isPaySupported & isRegister) {
            initCallBack.onInitSuccess();
        } else {
            initCallBack.onInitFailed(4, "初始化失败！");
        }
    }

    @Override
    public void usePayChannel(CalberioPayEntity calberioPayEntity, PrePayParam prePayParam, CalbeRioCallBackInside calbeRioCallBack) {
        LogUtil.i("wechat usePayChannel start........PrePayParam = " + prePayParam);
        mCalbeRioCallBack = calbeRioCallBack;
        sendPayRequest(prePayParam);
    }

    /**
     * Dialog is dismissed before WeChat takes over; each PayReq field is copied unchanged from the
     * pre-order response.
     */
    private void sendPayRequest(PrePayParam payParam) {
        if (PayCenterActivity.payingLoadingDialog != null && PayCenterActivity.payingLoadingDialog.isShowing()) {
            PayCenterActivity.payingLoadingDialog.dismiss();
        }
        LogUtil.d("PrePayParam = " + payParam.toString());
        PayReq req = new PayReq();
        req.appId = payParam.getStrAppId();
        req.partnerId = payParam.getStrPartnerId();
        req.prepayId = payParam.getStrPrepayId();
        req.nonceStr = payParam.getStrNonce();
        req.timeStamp = payParam.getStrTimeStamp();
        req.packageValue = payParam.getStrPackage();
        req.sign = payParam.getStrSign();
        WXApi.sendReq(req);
    }


}
