/*
 * Runs three USD PayPal payments, each on a new order, and sets the pay server's order state
 * before the PayPal result returns. The cashier's result code must then follow that state, not the
 * PayPal answer. payWithPayPal captures the PayPal intent, builds PaymentActivity from it and
 * feeds its result back to the cashier.
 */
package com.calberio.cashier;

import static com.calberio.cashier.CashierTestSupport.placeOrder;
import static com.calberio.cashier.CashierTestSupport.startPay;
import static com.calberio.cashier.CashierTestSupport.transData;
import static com.calberio.cashier.CashierTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.channel.PayChannelPaypal;
import com.calberio.cashier.constant.Constants;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.renmevex.cashier.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.server.PayService;

/**
 * The pay server's payStatus after a PayPal payment (1 paid, 2 failed, 3 cancelled) becomes the
 * result code 0, 1 or 2.
 */
@RunWith(RobolectricTestRunner.class)
public class PayStatusTest {

	/** Pays a USD order with PayPal, approved under paymentId; the server's order then stands at state. */
	private int payWithPayPal(String paymentId, int state) throws Exception {
		// A USD order makes PayPal the default way, so pressing OK starts PayPal without choosing
		// it.
		JSONObject order = placeOrder("199", "0", "USD");
		long now = System.currentTimeMillis();
		List<Integer> results = new ArrayList<>();
		PayCenterActivity activity = startPay(transData(order, now, now), results);
		activity.findViewById(R.id.btn_ok).performClick();
		ShadowActivity shadow = shadowOf(activity);
		List<Intent> payPal = new ArrayList<>();
		// Each poll takes the next activity started for a result and keeps only the one with
		// PayPal's request code.
		waitFor(() -> {
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started != null && started.requestCode == PayChannelPaypal.REQUEST_CODE_PAYMENT) {
				payPal.add(started.intent);
			}
			return !payPal.isEmpty();
		});

		// The order state is set before the result is delivered, so the cashier's status query
		// reads the state this call gives.
		PayService.reportPayment(order.getString("SearchId"), state);
		PaymentActivity.approveNextPayment(paymentId);
		// The PaymentActivity is created from the captured intent, and its result code and data
		// are passed to the cashier through receiveResult.
		Activity payment = Robolectric.buildActivity(PaymentActivity.class, payPal.get(0)).create().get();
		shadow.receiveResult(payPal.get(0), shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void payStatusMapsToResultCode() throws Exception {
		assertEquals(Constants.PAY_CODE_SUCCESS, payWithPayPal("PAY-1", PayService.PAID));
		// An order still at NEW after an approved PayPal payment yields FAIL.
		assertEquals(Constants.PAY_CODE_FAIL, payWithPayPal("PAY-2", PayService.NEW));
		assertEquals(Constants.PAY_CODE_CANCEL, payWithPayPal("PAY-3", PayService.CANCELLED));
	}
}
