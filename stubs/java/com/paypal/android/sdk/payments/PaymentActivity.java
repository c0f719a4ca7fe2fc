/*
 * Stand-in for the PayPal Android SDK (README, "Stand-ins"): the screen that takes a payment
 * and returns its outcome to the caller's onActivityResult. There is no PayPal account here,
 * so it finishes at once as cancelled by the user (RESULT_CANCELED), unless a test has called
 * approveNextPayment(id) first: that one payment returns RESULT_OK with a confirmation under
 * that PayPal payment id.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

	private static String approvedPaymentId;

	/** For tests only: the next payment is approved under this PayPal payment id. */
	public static synchronized void approveNextPayment(String paymentId) {
		approvedPaymentId = paymentId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
		String paymentId;
		synchronized (PaymentActivity.class) {
			paymentId = approvedPaymentId;
			approvedPaymentId = null;
		}
		if (payment != null && paymentId != null) {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(paymentId, payment));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
