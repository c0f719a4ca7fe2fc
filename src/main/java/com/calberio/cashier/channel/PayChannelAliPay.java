/*
 * Pays an order through Alipay. createPayChannel only records the activity and reports success at
 * once. usePayChannel, which depends on that activity, closes the paying dialog and runs the
 * blocking PayTask.pay on a new thread with the order string from PrePayParam. It then hands the
 * parsed resultStatus back on the UI thread, where onPayResult maps 9000 to success, 6001 to
 * cancel after notifying the server, and anything else to failure.
 */
package com.calberio.cashier.channel;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.callback.CalbeRioInitCallBack;
import com.calberio.cashier.callback.HttpRequestListener;
import com.calberio.cashier.constant.Constants;
import com.calberio.cashier.entity.CalberioPayEntity;
import com.calberio.cashier.entity.PrePayParam;
import com.calberio.cashier.http.HttpCenter;
import com.calberio.cashier.util.LogUtil;

/**
 * 支付宝支付
 */
public class PayChannelAliPay extends PayChannelGeneral {
    /** 支付宝返回的支付结果状态码 */
    private static final String RESULT_STATUS_SUCCESS = "9000";
    private static final String RESULT_STATUS_CANCEL = "6001";

    public PayChannelAliPay() {
        strPayChannelId = PayChannelMan.PAY_CHANNEL_ALYPAY;
    }

    @Override
    public void createPayChannel(final Activity activity, CalbeRioInitCallBack initCallBack) {
        LogUtil.i("PayChannelAliPay  createPayChannel......");
        mActivity = activity;
        initCallBack.onInitSuccess();
    }

    @Override
    public void usePayChannel(final CalberioPayEntity calberioPayEntity, final PrePayParam prePayParam, final CalbeRioCallBackInside calbeRioCallBack) {
        LogUtil.i("PayChannelAliPay  usePayChannel......");
        // The loading dialog is closed first so it is no longer shown while Alipay's pages are up.
        if (PayCenterActivity.payingLoadingDialog != null && PayCenterActivity.payingLoadingDialog.isShowing()) {
            PayCenterActivity.payingLoadingDialog.dismiss();
        }
        // Uses the activity saved by createPayChannel, so that method must have run first.
        final Activity activity = mActivity;
        // 支付宝的支付调用会阻塞，须在子线程中执行，结果回到界面线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(prePayParam.getAlipayInfo(), true);
                LogUtil.d("alipay result = " + result);
                final String resultStatus = getResultStatus(result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(resultStatus, calberioPayEntity, calbeRioCallBack);
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String resultStatus, CalberioPayEntity calberioPayEntity, final CalbeRioCallBackInside calbeRioCallBack) {
        if (RESULT_STATUS_SUCCESS.equals(resultStatus)) {
            calbeRioCallBack.onCalberioCallBack(Constants.PAY_CODE_SUCCESS);
        } else if (RESULT_STATUS_CANCEL.equals(resultStatus)) {
            // 用户取消支付，通知服务器取消订单
            HttpCenter.asynRepostOrderCancel(strPayChannelId, calberioPayEntity.strSearchId, "3", new HttpRequestListener() {
                // Cancel is reported whether or not the server accepts the cancel request, so the
                // caller always gets an answer.
                public void onRequestSucccess(Object object) {
                    calbeRioCallBack.onCalberioCallBack(Constants.PAY_CODE_CANCEL);
                }

                public void onRequestFailed(String errorMsg) {
                    calbeRioCallBack.onCalberioCallBack(Constants.PAY_CODE_CANCEL);
                }
            });
        } else {
            // Any other status counts as failure, including "" from a result that could not be
            // parsed.
            calbeRioCallBack.onCalberioCallBack(Constants.PAY_CODE_FAIL);
        }
    }

    /**
     * 从 "resultStatus={9000};memo={...};result={...}" 中取出状态码
     */
    private static String getResultStatus(String result) {
        String prefix = "resultStatus={";
        int start = result == null ? -1 : result.indexOf(prefix);
        // A null result, or one without the prefix, yields "".
        if (start < 0) {
            return "";
        }
        // For "resultStatus={6001};memo={}" the prefix is at 0, so start becomes 14 and the text
        // up to the next '}' is "6001".
        start += prefix.length();
        return result.substring(start, result.indexOf('}', start));
    }
}
