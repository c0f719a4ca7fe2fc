/*
 * Pays through PayPal. createPayChannel starts the PayPal service on the UI thread with a shared
 * production configuration and reports success right after starting it. usePayChannel dismisses
 * the loading dialog, builds a USD sale from the entity's prices in cents, and opens the PayPal
 * payment screen for a result. The outcome returns to the activity, not through the passed
 * callback.
 */
package com.calberio.cashier.channel;

import android.app.Activity;
import android.content.Intent;

import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.callback.CalbeRioInitCallBack;
import com.calberio.cashier.entity.CalberioPayEntity;
import com.calberio.cashier.entity.PrePayParam;
import com.calberio.cashier.util.LogUtil;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * PayPal支付
 */
public class PayChannelPaypal extends PayChannelGeneral {
    /**
     * PayPal商户信息
     */
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
    /**
     * Passed to startActivityForResult so a result handler can recognise the PayPal return.
     */
    public static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * The same configuration goes to both the service start and the payment screen intent.
     */
    private static PayPalConfiguration config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(CONFIG_CLIENT_ID);

    public PayChannelPaypal() {
        strPayChannelId = PayChannelMan.PAY_CHANNEL_PAYPAL;
    }

    @Override
    public void createPayChannel(final Activity activity, final CalbeRioInitCallBack initCallBack) {
        LogUtil.i("PayChannelPaypal  createPayChannel......");
        // Kept so usePayChannel can start the payment screen from the same activity later.
        mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, PayPalService.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                activity.startService(intent);
                initCallBack.onInitSuccess();
            }
        });
    }

    @Override
    public void usePayChannel(CalberioPayEntity calberioPayEntity, PrePayParam prePayParam, CalbeRioCallBackInside calbeRioCallBack) {
        LogUtil.i("PayChannelPaypal  usePayChannel......");
        // Null-checked because the dialog is a static field that may not exist yet.
        if (PayCenterActivity.payingLoadingDialog != null && PayCenterActivity.payingLoadingDialog.isShowing()) {
            PayCenterActivity.payingLoadingDialog.dismiss();
        }
        PayPalPayment thingToBuy = getThingToBuy(calberioPayEntity, PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // The outcome comes back to mActivity's onActivityResult. calbeRioCallBack is not called
        // here.
        mActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Prices are integer cents; e.g. discount "0" and total "1999" give 19.99, discount "1500"
     * gives 15.0. A non-integer discount string makes Integer.valueOf throw NumberFormatException.
     */
    private PayPalPayment getThingToBuy(CalberioPayEntity calberioPayEntity, String paymentIntent) {
        String strPayValue;

        //价格以分为单位；折扣价为0时按原价支付
        if (Integer.valueOf(calberioPayEntity.strDiscountTotalPrice) == 0) {
            strPayValue = String.valueOf((Double.parseDouble(calberioPayEntity.strTotalPrice) / 100));
        } else {
            strPayValue = String.valueOf((Double.parseDouble(calberioPayEntity.strDiscountTotalPrice) / 100));
        }
        // Currency is fixed to USD and the goods name is the item description.
        return new PayPalPayment(new BigDecimal(strPayValue), "USD",
                calberioPayEntity.strGoodsName, paymentIntent);
    }
}
