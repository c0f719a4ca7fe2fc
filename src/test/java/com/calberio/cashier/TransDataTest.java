/*
 * Starts the cashier with orders built by transData and checks the screen it shows. The checks
 * cover the goods name, prices scaled from cents, the discount row and share, and the default
 * payment way for each currency. They also check that an order encrypted under another time's key
 * shows nothing and cannot be paid.
 */
package com.calberio.cashier;

import static com.calberio.cashier.CashierTestSupport.placeOrder;
import static com.calberio.cashier.CashierTestSupport.startPay;
import static com.calberio.cashier.CashierTestSupport.transData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calberio.cashier.activity.PayCenterActivity;
import com.renmevex.cashier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The order the TV hands over: decoding it, and the figures the cashier shows. */
@RunWith(RobolectricTestRunner.class)
public class TransDataTest {

	private static String text(PayCenterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void orderIsDecodedAndItsPriceShownInYuan() throws Exception {
		long now = System.currentTimeMillis();
		PayCenterActivity activity = startPay(transData(placeOrder("199", "0", "RMB"), now, now), new ArrayList<>());

		assertEquals("Gold coins", text(activity, R.id.tv_goods_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlt_no_discount).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.llt_discount).getVisibility());
		// "199" is in cents, so it is shown as 1.99 after the yuan sign.
		assertEquals("\u00a5  1.99", text(activity, R.id.tv_goods_per_price));
		assertEquals("\u00a5  1.99", text(activity, R.id.tv_need_pay));
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_wechat)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.radio_paypal).getVisibility());
	}

	@Test
	public void discountedDollarOrderShowsBothPricesAndTheShareOff() throws Exception {
		long now = System.currentTimeMillis();
		PayCenterActivity activity = startPay(transData(placeOrder("1000", "560", "USD"), now, now), new ArrayList<>());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.llt_discount).getVisibility());
		// Both prices are in cents: 1000 shows as 10.0 and 560 as 5.6. The share off is (1000 -
		// 560) / 1000 = 44%.
		assertEquals("$  10.0", text(activity, R.id.tv_discount_goods_price));
		assertEquals("$  5.6", text(activity, R.id.tv_goods_total_price));
		assertEquals("44% off", text(activity, R.id.tv_goods_discount));
		assertEquals("$  5.6", text(activity, R.id.tv_need_pay));
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_paypal)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.radio_wechat).getVisibility());
	}

	@Test
	public void orderUnderAnotherTimesKeyIsNotShownAndCannotBePaid() throws Exception {
		long now = System.currentTimeMillis();
		// Encrypted under the key of 1970, sent with the time of now.
		PayCenterActivity activity = startPay(transData(placeOrder("199", "0", "RMB"), now, 0), new ArrayList<>());

		// When decryption fails, the name stays empty, the price shows "0.00" and OK cannot be
		// clicked.
		assertEquals("", text(activity, R.id.tv_goods_name));
		assertEquals("0.00", text(activity, R.id.tv_goods_per_price));
		assertFalse(activity.findViewById(R.id.btn_ok).isClickable());
	}
}
