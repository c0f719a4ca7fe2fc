/*
 * Starts the cashier with a freshly placed RMB order and presses back. It then confirms the exit
 * dialog and checks three things: the result code is cancel, the pay server holds the order as
 * CANCELLED, and the activity is finishing.
 */
package com.calberio.cashier;

import static com.calberio.cashier.CashierTestSupport.placeOrder;
import static com.calberio.cashier.CashierTestSupport.startPay;
import static com.calberio.cashier.CashierTestSupport.transData;
import static com.calberio.cashier.CashierTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.constant.Constants;
import com.renmevex.cashier.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.PayService;

/** Back out of the cashier and confirm; the order is cancelled at the pay server. */
@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest {

	@Test
	public void backAndConfirmCancelsTheOrder() throws Exception {
		JSONObject order = placeOrder("600", "0", "RMB");
		long now = System.currentTimeMillis();
		List<Integer> results = new ArrayList<>();
		// The same time is used for both the send time and the key time, so the cashier can
		// decrypt the order.
		PayCenterActivity activity = startPay(transData(order, now, now), results);

		// The back key opens the exit dialog, and the latest dialog shown is taken as that dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exitDialog = ShadowDialog.getLatestDialog();
		exitDialog.findViewById(R.id.tv_ok).performClick();
		// The result comes back through the HTTP and channel threads, so the test waits for it
		// while idling the main looper.
		waitFor(() -> !results.isEmpty());

		assertEquals(Constants.PAY_CODE_CANCEL, (int) results.get(0));
		assertEquals(PayService.CANCELLED, PayService.orderState(order.getString("SearchId")));
		assertTrue(activity.isFinishing());
	}
}
