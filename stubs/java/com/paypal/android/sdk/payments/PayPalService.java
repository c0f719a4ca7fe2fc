/*
 * Stand-in for the PayPal Android SDK (README, "Stand-ins"): the background service that the
 * cashier starts before a PayPal payment and stops afterwards. There is no PayPal account to
 * reach here, so it does no work of its own.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
