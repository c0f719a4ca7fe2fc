package com.calberio.cashier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calberio.cashier.activity.PayCenterActivity;
import com.calberio.cashier.util.Secret;
import com.renmevex.client.user.DESedeCoder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.PayService;
import standin.server.StandInServer;

/** The TV's side of a payment, and the waits of the cashier tests. */
final class CashierTestSupport {
	private static final AtomicInteger orderNumber = new AtomicInteger();

	private CashierTestSupport() {
	}

	/** An order placed at the pay server, with its search id ("s<n>") and cp order id ("cp<n>"). */
	static JSONObject placeOrder(String totalPrice, String discountTotalPrice, String currency) throws Exception {
		StandInServer.start();
		int n = orderNumber.incrementAndGet();
		PayService.placeOrder("s" + n, "cp" + n);
		return new JSONObject().put("AppId", "app1").put("GoodName", "Gold coins").put("CPOrderId", "cp" + n)
				.put("TotalPrice", totalPrice).put("PerPrice", totalPrice).put("OpenId", "open1")
				.put("SearchId", "s" + n).put("Currency", currency).put("DiscountPrice", "0")
				.put("DiscountTotalPrice", discountTotalPrice).put("Count", "1").put("CalberioGoodsId", "g1");
	}

	/** The box's transData: {time, data: the order encrypted with the pay key of keyTime}. */
	static String transData(JSONObject order, long time, long keyTime) throws Exception {
		String data = DESedeCoder.encrypt(order.toString(), Secret.createPayKey(new Date(keyTime)));
		return new JSONObject().put("time", time).put("data", data).toString();
	}

	/** Starts the cashier as RenmevexService does, and opens the screen it starts. */
	static PayCenterActivity startPay(String transData, List<Integer> results) {
		Application app = RuntimeEnvironment.getApplication();
		PayCashierEngine.startPay(app, transData, results::add);
		Intent started = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(PayCenterActivity.class, started).setup().get();
	}

	/** Runs the main looper until the condition holds (the HTTP and channel threads answer). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The last payment event that the statistics SDK recorded. */
	static JSONObject lastPayEvent() throws Exception {
		String last = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().openFileInput("lajoindata_events"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null; ) {
				last = line;
			}
		}
		return new JSONObject(last);
	}
}
