/*
 * Stand-in for the Alipay SDK's payment call (README, "Stand-ins"). There is no Alipay app or
 * account here, so every payment ends as cancelled by the user (resultStatus 6001), unless a
 * test has called approveNextPayment() first: that one payment ends as paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean approveNext;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payment is answered as paid. */
	public static synchronized void approveNextPayment() {
		approveNext = true;
	}

	/**
	 * Runs the payment of a signed order (call it off the main thread) and returns
	 * "resultStatus={code};memo={text};result={order}".
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid;
		synchronized (PayTask.class) {
			paid = approveNext;
			approveNext = false;
		}
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={cancelled by the user};result={}";
	}
}
