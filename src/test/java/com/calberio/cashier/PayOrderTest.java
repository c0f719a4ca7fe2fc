/*
 * Covers payment from the cashier screen. Alipay cancels unless PayTask.approveNextPayment was
 * called, and each outcome is checked in the result code, the pay server's order state and the
 * statistics SDK's last pay event. payWithAlipay picks Alipay, presses OK and waits for the first
 * result. The WeChat test shows that a failed channel leaves the screen usable for another.
 */
package com.calberio.cashier;

import static com.calberio.cashier.CashierTestSupport.lastPayEvent;
import static com.calberio.cashier.CashierTestSupport.placeOrder;
import static com.calberio.cashier.CashierTestSupport.startPay;
import static com.calberio.cashier.CashierTestSupport.transData;
import static com.calberio.cashier.CashierTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.constant.Constants;
import com.renmevex.cashier.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.PayService;

/** Pay for an order that the TV hands over, as RenmevexService starts the cashier. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	/**
	 * Alipay has to be chosen by hand because the default choice for an RMB order is WeChat.
	 */
	private PayCenterActivity payWithAlipay(JSONObject order, List<Integer> results) throws Exception {
		long now = System.currentTimeMillis();
		PayCenterActivity activity = startPay(transData(order, now, now), results);
		activity.findViewById(R.id.radio_alipay).performClick();
		activity.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !results.isEmpty());
		return activity;
	}

	@Test
	public void alipayAnswersCancelledAndTheOrderIsCancelled() throws Exception {
		JSONObject order = placeOrder("600", "0", "RMB");
		List<Integer> results = new ArrayList<>();
		PayCenterActivity activity = payWithAlipay(order, results);

		// Without approveNextPayment, Alipay answers as cancelled, and the cashier then cancels
		// the order at the pay server too.
		assertEquals(Constants.PAY_CODE_CANCEL, (int) results.get(0));
		assertEquals(PayService.CANCELLED, PayService.orderState(order.getString("SearchId")));
		assertTrue(activity.isFinishing());
		JSONObject event = lastPayEvent();
		assertEquals(order.getString("CPOrderId"), event.getString("orderId"));
		// A cancel is recorded with payResult 2, and the event's orderId is the CP order id, not
		// the search id.
		assertEquals(2, event.getInt("payResult"));
	}

	@Test
	public void alipayPaidWhenTheTestSaysSo() throws Exception {
		JSONObject order = placeOrder("600", "0", "RMB");
		// The approval covers only the next payment, so it is given after the order is placed and
		// before OK is pressed.
		PayTask.approveNextPayment();
		List<Integer> results = new ArrayList<>();
		payWithAlipay(order, results);

		assertEquals(Constants.PAY_CODE_SUCCESS, (int) results.get(0));
		// A success is recorded with payResult 0.
		assertEquals(0, lastPayEvent().getInt("payResult"));
	}

	@Test
	public void weChatNotInstalledIsToldAndAnotherWayCanPay() throws Exception {
		long now = System.currentTimeMillis();
		List<Integer> results = new ArrayList<>();
		PayCenterActivity activity = startPay(transData(placeOrder("600", "0", "RMB"), now, now), results);
		// OK without choosing a way uses the default, WeChat. Since WeChat is not installed, the
		// cashier shows a toast instead.
		activity.findViewById(R.id.btn_ok).performClick();

		assertEquals(activity.getString(R.string.calberio_cashier_wechat_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		// The loading dialog is static on PayCenterActivity, and it must not stay up after the
		// WeChat check fails.
		assertFalse(PayCenterActivity.payingLoadingDialog.isShowing());

		activity.findViewById(R.id.radio_alipay).performClick();
		activity.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !results.isEmpty());
		assertEquals(Constants.PAY_CODE_CANCEL, (int) results.get(0));
	}
}
