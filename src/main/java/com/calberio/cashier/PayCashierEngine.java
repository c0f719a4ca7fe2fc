/*
 * Opens the payment screen and routes its result back to the caller. startPay stores an inner
 * callback in a static field, then launches PayCenterActivity with the order JSON. When that
 * callback fires, it records the outcome on PayCenterActivity's shared event entity, notifies the
 * caller and tears down that screen's static state.
 */
package com.calberio.cashier;

import android.content.Context;
import android.content.Intent;

import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.callback.CalberioCashierCallBack;
import com.calberio.cashier.util.LogUtil;
import com.lajoindata.sdk.LDataCenter;

/**
 * 支付收银台的入口类(startPay方法)
 *
 */
public class PayCashierEngine {

	/**
	 * PayUI界面的接口回调
	 */
	public static CalbeRioCallBackInside mCalbeRioCallBack;

	/**
	 * 启动收银台支付界面的入口方法
	 * @param context
	 * @param transData   (json格式订单相关字符串)
	 * @param calberioCallBack  (支付交易回调接口实体类)
	 */
	public static void startPay(final Context context, String transData, final CalberioCashierCallBack calberioCallBack){
		// Each call overwrites this field, so an earlier pending callback can no longer be reached
		// through it.
		mCalbeRioCallBack = new CalbeRioCallBackInside() {

			@Override
			public void onCalberioCallBack(int resultCode) {
				// The stored result is reduced to three values, but the caller still gets the raw
				// code: resultCode 5 stores 1, yet onPayResult receives 5.
				if(resultCode == 0){
					PayCenterActivity.payEventEntity.payResult = 0; //成功
				}else if(resultCode == 2){
					PayCenterActivity.payEventEntity.payResult = 2; //PayCashier中断
				}else{
					PayCenterActivity.payEventEntity.payResult = 1; //失败
				}
				LogUtil.d("payEventEntity = " + PayCenterActivity.payEventEntity.toString());
				// The event is recorded before the caller is told and before the activity is
				// destroyed.
				LDataCenter.getInstance(context).addPayEventData(PayCenterActivity.payEventEntity);
				calberioCallBack.onPayResult(resultCode);
				PayCenterActivity.DestroyAct();
				if (PayCenterActivity.payingLoadingDialog != null) {
					PayCenterActivity.payingLoadingDialog = null;
				}
				if (PayCenterActivity.searchingLoadingDialog != null) {
					PayCenterActivity.searchingLoadingDialog = null;
				}
				// Clears the field only if no newer startPay call has replaced it in the meantime.
				if (mCalbeRioCallBack == this) {
					mCalbeRioCallBack = null;
				}
			}
		};
		mCalbeRioCallBack.setCallBack(calberioCallBack);
		Intent intent = new Intent(context, PayCenterActivity.class);
		// Needed because context may not be an Activity; starting an activity from another Context
		// without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("transData", transData);
		LogUtil.d("transData = " + transData);
		context.startActivity(intent);
	}

}
