/*
 * Stand-in for the pay server's cashier API (README, "Stand-ins"), at the cashier's
 * Constants.CALBERIO_BASE_PAY_URL: a POST form with responseType 5 (pre-order), 6 (query) or
 * 2 (cancel), answered {Status,Result,ErrCode,ErrMsg}. The orders live in memory. The game's
 * side places an order (placeOrder) before it hands it to the phone. No payment channel can be
 * reached from here, so an order is paid only when a test says so (reportPayment); a query of an
 * unpaid order answers payStatus 2 (failed).
 */
package standin.server;

import org.json.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PayService {
	public static final String PATH = "/index/pay/index";
	/** Order states; PAID and CANCELLED are also the payStatus that a query answers. */
	public static final int NEW = 0, PAID = 1, CANCELLED = 3;
	private static final int PAY_STATUS_FAILED = 2;

	private static final class Order {
		final String cpOrderId;
		volatile int state = NEW;

		Order(String cpOrderId) {
			this.cpOrderId = cpOrderId;
		}
	}

	/** By searchId, the pay server's own order number. */
	private static final Map<String, Order> orders = new ConcurrentHashMap<>();

	private PayService() {
	}

	static void install(StandInServer s) {
		s.route(PATH, PayService::handle);
	}

	/** The game's side places an order: searchId is the pay server's number, cpOrderId the game's. */
	public static void placeOrder(String searchId, String cpOrderId) {
		orders.put(searchId, new Order(cpOrderId));
	}

	/** For tests only: the order's payment channel reports its outcome, PAID or CANCELLED. */
	public static void reportPayment(String searchId, int state) {
		orders.get(searchId).state = state;
	}

	/** The order's state (NEW, PAID or CANCELLED), or -1 for an unknown order. */
	public static int orderState(String searchId) {
		Order order = orders.get(searchId);
		return order == null ? -1 : order.state;
	}

	private static StandInServer.Reply handle(StandInServer.Request req) throws Exception {
		String type = String.valueOf(req.param("responseType"));
		switch (type) {
		case "5":
			return preOrder(req.param("searchId"), req.param("payChannelId"), req.param("appid"));
		case "6":
			return query(req.param("cpOrderId"));
		case "2":
			return cancel(req.param("searchId"), req.param("orderStatus"));
		default:
			return reply(0, "", "unknown responseType " + type);
		}
	}

	private static StandInServer.Reply preOrder(String searchId, String channel, String appId) throws Exception {
		Order order = searchId == null ? null : orders.get(searchId);
		if (order == null || order.state != NEW) {
			return reply(0, "", order == null ? "no such order" : "order closed");
		}
		JSONObject result = new JSONObject();
		if ("2001".equals(channel)) {
			String nonce = UUID.randomUUID().toString().replace("-", "");
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String prepayId = "wx" + searchId;
			JSONObject payInfo = new JSONObject().put("appid", appId).put("noncestr", nonce)
					.put("package", "Sign=WXPay").put("partnerid", "standin").put("prepayid", prepayId)
					.put("timestamp", timestamp).put("sign", Crypto.md5(appId + nonce + prepayId + timestamp));
			result.put("payInfo", payInfo.toString());
		} else if ("2002".equals(channel)) {
			result.put("payInfo", "out_trade_no=" + searchId + "&sign=" + Crypto.md5(searchId));
		} else if (!"2003".equals(channel)) {
			return reply(0, "", "unknown payChannelId " + channel);
		}
		return reply(1, result, "");
	}

	/** cpOrderId is the game's order number; PayPal sends "<cpOrderId>+<PayPal payment id>". */
	private static StandInServer.Reply query(String cpOrderId) throws Exception {
		String cp = cpOrderId == null ? "" : cpOrderId.split("\\+")[0];
		for (Order order : orders.values()) {
			if (order.cpOrderId.equals(cp)) {
				int payStatus = order.state == NEW ? PAY_STATUS_FAILED : order.state;
				long time = System.currentTimeMillis() / 1000;
				String data = Crypto.encrypt(new JSONObject().put("payStatus", payStatus).toString(),
						Crypto.timeKey("lajoinpay", new Date(time * 1000), "server"));
				return reply(1, new JSONObject().put("time", time).put("data", data), "");
			}
		}
		return reply(0, "", "no such order");
	}

	private static StandInServer.Reply cancel(String searchId, String orderStatus) throws Exception {
		Order order = searchId == null ? null : orders.get(searchId);
		if (order == null || order.state == PAID || !String.valueOf(CANCELLED).equals(orderStatus)) {
			return reply(0, "", order == null ? "no such order" : "order can't be cancelled");
		}
		order.state = CANCELLED;
		return reply(1, "", "");
	}

	private static StandInServer.Reply reply(int status, Object result, String errMsg) throws Exception {
		JSONObject json = new JSONObject().put("Status", status).put("Result", result)
				.put("ErrCode", status == 1 ? 0 : 1).put("ErrMsg", errMsg);
		return StandInServer.Reply.text(json.toString());
	}
}
