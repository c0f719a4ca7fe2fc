/*
 * Stand-in for the account service: URL_LOGIN (/API/phone/) and URL_RESOURCE (/API/Resource/)
 * of CalberioApplication, and the feedback action 2860 of the store URL (StoreService hands it
 * to feedback()). A request is {response_type, data, time}; data is 3DES with the key
 * "calberio"+time (Crypto), and the reply is encrypted with the same key, except the fast
 * sign-up's, which the program reads as plain JSON. Accounts, sessions, SMS codes, orders and
 * feedback live in memory. There is no phone network: an SMS code is logged and smsCode() tells it.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountService {
	/** Error codes of the program's ErrorCode table. */
	static final int SESSION_ERR = 101, VERIFY_CODE_ERR = 106, PHONE_NO_ERR = 107, ACCOUNT_EXISTS = 108,
			PHONE_NO_EXISTS = 111, PWD_ERR = 115, PHONE_NOT_EXIST = 120, PARAMETER_MISSING = 501, TYPE_ERR = 100;
	/** Profile fields that the modify-user-info call may change. */
	private static final String[] PROFILE = { "Username", "Sex", "Email", "Birthday", "Address", "Add_Province",
			"Add_City", "Constellation", "Post", "Resume", "Add_Street", "Add_Phone", "Add_Name" };

	static final class Account {
		String password, userKey, userSecret;
		/** The reply fields of the user info (Account, Username, Sex, Phone, Photo, ...). */
		final JSONObject info = new JSONObject();
		final List<JSONObject> orders = new ArrayList<>();

		String get(String field) {
			return info.optString(field);
		}
	}

	private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private static final Map<String, Account> sessions = new ConcurrentHashMap<>();
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	/** The feedback received so far: {openId, text}. */
	public static final List<String[]> feedback = new ArrayList<>();
	private static final Random random = new Random();
	private static int nextAccount = 10000;

	static void install(StandInServer server) {
		server.route("/API/phone/", req -> serve(req, true));
		server.route("/API/Resource/", req -> serve(req, false));
		server.route("/API/Photo/", req -> {
			byte[] b = photos.get(req.path.substring(req.path.lastIndexOf('/') + 1));
			return b == null ? new StandInServer.Reply(404, "text/plain", new byte[0]) : StandInServer.Reply.bytes("image/jpeg", b);
		});
	}

	/** The last SMS code sent to phone, or null. */
	public static String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A field of the user info of the account that has this account name or phone ("" if none). */
	public static String field(String account, String name) {
		Account a = find(account);
		return a == null ? "" : a.get(name);
	}

	/** Records a paid order of the account that has this account name or phone. */
	public static void addOrder(String account, String gameName, int totalPrice, Date time) throws JSONException {
		JSONObject order = new JSONObject();
		order.put("gameName", gameName);
		order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
		order.put("serialNumber", String.valueOf(time.getTime()) + random.nextInt(1000));
		order.put("totalPrice", totalPrice);
		Account a = find(account);
		synchronized (a.orders) {
			a.orders.add(order);
		}
	}

	/** The store's action 2860: one feedback text. The program counts Status 0 as received. */
	public static StandInServer.Reply feedback(StandInServer.Request req) throws JSONException {
		JSONObject data = new JSONObject(req.param("dataList"));
		JSONObject reply = new JSONObject().put("errMess", "").put("errCode", 0).put("Status", 0);
		if (data.optString("argAppFeedBack_Descript").trim().isEmpty()) {
			reply.put("Status", -1).put("errCode", PARAMETER_MISSING);
		} else {
			synchronized (feedback) {
				feedback.add(new String[] { data.optString("argOpenID"), data.optString("argAppFeedBack_Descript") });
			}
		}
		return StandInServer.Reply.text(reply.toString());
	}

	/** One request at a time: the accounts' info objects are shared by the replies. */
	private static synchronized StandInServer.Reply serve(StandInServer.Request req, boolean phoneApi) throws Exception {
		if (req.headers.getOrDefault("content-type", "").startsWith("multipart/form-data")) {
			readMultipart(req);
		}
		String key = Crypto.timeKey("calberio", new Date(Long.parseLong(req.param("time"))), "");
		JSONObject data = new JSONObject(Crypto.decrypt(req.param("data"), key));
		int type = Integer.parseInt(req.param("response_type"));
		JSONObject reply = phoneApi ? phone(type, data) : resource(type, data, req.param("file"));
		StandInServer.log("account " + (phoneApi ? "phone " : "resource ") + type + " " + data + " -> " + reply);
		boolean plain = phoneApi && type == 4;
		return StandInServer.Reply.text(plain ? reply.toString() : Crypto.encrypt(reply.toString(), key));
	}

	/** URL_LOGIN: log-in, sign-up and everything that goes by phone number. */
	private static JSONObject phone(int type, JSONObject d) throws Exception {
		String phone = d.optString("Phone");
		switch (type) {
		case 1: {
			Account a = find(d.optString("Account"));
			return a == null || !a.password.equals(d.optString("PW")) ? fail(PWD_ERR) : session(a);
		}
		case 11: {
			String name = (d.optInt("type") == 1 ? "wx_" : "qq_") + d.optString("openID");
			Account a = find(name);
			if (a == null) {
				a = create(name, "", d.optString("Username"));
				a.info.put("Photo", d.optString("userPhoto")).put("FromKey", String.valueOf(d.optInt("type")));
			}
			return session(a);
		}
		case 5:
			synchronized (AccountService.class) {
				while (accounts.containsKey("tiny" + nextAccount)) nextAccount++;
				return ok().put("Account", "tiny" + nextAccount++);
			}
		case 4: {
			String name = d.optString("Account");
			if (name.isEmpty()) return fail(PARAMETER_MISSING);
			if (find(name) != null) return fail(ACCOUNT_EXISTS);
			Account a = create(name, d.optString("Password"), d.optString("Username"));
			a.info.put("IsDefaultPW", 1);
			return session(a);
		}
		case 6:
			if (!isPhone(phone)) return fail(PHONE_NO_ERR);
			if ((find(phone) != null) != (d.optInt("Type") == 2)) {
				return fail(d.optInt("Type") == 2 ? PHONE_NOT_EXIST : PHONE_NO_EXISTS);
			}
			return sendCode(phone);
		case 7: {
			if (!codeMatches(phone, d)) return fail(VERIFY_CODE_ERR);
			if (find(phone) != null) return fail(PHONE_NO_EXISTS);
			smsCodes.remove(phone);
			create(phone, d.optString("Password"), phone).info.put("Phone", phone);
			return ok();
		}
		case 9:
			return codeMatches(phone, d) ? ok() : fail(VERIFY_CODE_ERR);
		case 10: {
			Account a = find(phone);
			if (a == null) return fail(PHONE_NOT_EXIST);
			if (!codeMatches(phone, d)) return fail(VERIFY_CODE_ERR);
			smsCodes.remove(phone);
			a.password = d.optString("newPW");
			return ok();
		}
		default:
			return fail(TYPE_ERR);
		}
	}

	/** URL_RESOURCE: what a signed-in user does, with userkey and userSecret. */
	private static JSONObject resource(int type, JSONObject d, String file) throws Exception {
		Account a = sessions.get(d.optString("userkey"));
		if (a == null || !a.userSecret.equals(d.optString("userSecret"))) return fail(SESSION_ERR);
		switch (type) {
		case 0: {
			JSONObject reply = new JSONObject(a.info.toString());
			return reply.put("Status", 1).put("errMess", "").put("errCode", 0);
		}
		case 9:
			return session(a);
		case 1:
			if (!a.password.equals(d.optString("PW"))) return fail(PWD_ERR);
			a.password = d.optString("newPW");
			a.info.put("IsDefaultPW", 0);
			return ok();
		case 2:
			for (String field : PROFILE) {
				if (d.has(field)) a.info.put(field, d.get(field));
			}
			return ok();
		case 10:
			if (d.has("NativePhoto")) {
				a.info.put("Photo", String.valueOf(d.optInt("NativePhoto")));
			} else if (file != null) {
				// each upload its own name, so that a picture cached by its address is never a stale one
				String name = a.get("OpenID") + "-" + photos.size() + ".jpg";
				photos.put(name, file.getBytes(StandardCharsets.ISO_8859_1));
				a.info.put("Photo", "http://user.example/API/Photo/" + name);
			} else {
				return fail(PARAMETER_MISSING);
			}
			return ok();
		case 11: {
			if (d.optInt("Type") == 2) {
				return a.get("Phone").isEmpty() ? fail(PHONE_NOT_EXIST) : sendCode(a.get("Phone"));
			}
			String phone = d.optString("Phone");
			if (!isPhone(phone)) return fail(PHONE_NO_ERR);
			return find(phone) != null ? fail(PHONE_NO_EXISTS) : sendCode(phone);
		}
		case 12: {
			boolean unbind = d.optInt("CodeType") == 3;
			String phone = unbind ? a.get("Phone") : d.optString("Phone");
			if (phone.isEmpty()) return fail(PHONE_NOT_EXIST);
			if (!codeMatches(phone, d)) return fail(VERIFY_CODE_ERR);
			if (!unbind && find(phone) != null) return fail(PHONE_NO_EXISTS);
			smsCodes.remove(phone);
			a.info.put("Phone", unbind ? "" : phone);
			return ok();
		}
		case 16:
			a.info.put("channelKey", d.optString("channelKey"));
			return ok();
		case 18:
			return ok().put("monthList", months(a, d.optInt("startIndex"), d.optInt("oderCount")));
		default:
			return fail(TYPE_ERR);
		}
	}

	/** The orders from start, count of them, newest first, grouped by month with each month's total. */
	private static JSONArray months(Account a, int start, int count) throws JSONException {
		List<JSONObject> orders;
		synchronized (a.orders) {
			orders = new ArrayList<>(a.orders);
		}
		orders.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
		JSONArray months = new JSONArray();
		JSONObject month = null;
		for (JSONObject o : orders.subList(Math.min(start, orders.size()), Math.min(start + count, orders.size()))) {
			String name = o.getString("createTime").substring(0, 7);
			if (month == null || !month.getString("orderMonth").equals(name)) {
				month = new JSONObject().put("orderMonth", name).put("totalPrice", 0).put("orderList", new JSONArray());
				months.put(month);
			}
			month.put("totalPrice", month.getInt("totalPrice") + o.getInt("totalPrice"));
			month.getJSONArray("orderList").put(o);
		}
		return months;
	}

	private static Account find(String accountOrPhone) {
		Account a = accounts.get(accountOrPhone);
		if (a == null && !accountOrPhone.isEmpty()) {
			for (Account each : accounts.values()) {
				if (accountOrPhone.equals(each.get("Phone"))) return each;
			}
		}
		return a;
	}

	private static Account create(String name, String password, String userName) throws JSONException {
		Account a = new Account();
		a.password = password;
		a.info.put("Account", name).put("Username", userName).put("Sex", 0).put("Phone", "").put("Photo", "1")
				.put("FromKey", "0").put("IsDefaultPW", 0).put("OpenID", UUID.randomUUID().toString().replace("-", ""));
		for (String field : new String[] { "Email", "Birthday", "Address", "Post", "Add_Name", "Add_Phone",
				"Add_Province", "Add_City", "Add_Street", "Constellation", "Resume" }) {
			a.info.put(field, "");
		}
		accounts.put(name, a);
		return a;
	}

	/** A new session of the account, as the log-in replies give it. */
	private static JSONObject session(Account a) throws JSONException {
		if (a.userKey == null) {
			a.userKey = UUID.randomUUID().toString();
			a.userSecret = UUID.randomUUID().toString();
			sessions.put(a.userKey, a);
		}
		return ok().put("userKey", a.userKey).put("userSecret", a.userSecret).put("OpenID", a.get("OpenID"))
				.put("Photo", a.get("Photo")).put("Sex", a.info.optInt("Sex")).put("Username", a.get("Username"));
	}

	private static JSONObject sendCode(String phone) throws JSONException {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		StandInServer.log("SMS to " + phone + ": code " + code);
		return ok();
	}

	private static boolean codeMatches(String phone, JSONObject d) {
		return !phone.isEmpty() && d.optString("PhoneCode").equals(smsCodes.get(phone));
	}

	private static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("Status", 1).put("errMess", "").put("errCode", 0);
	}

	private static JSONObject fail(int errCode) throws JSONException {
		return new JSONObject().put("Status", 0).put("errMess", "error " + errCode).put("errCode", errCode);
	}

	/** Puts the fields of a multipart/form-data body into the request's params (a file as ISO-8859-1 text). */
	private static void readMultipart(StandInServer.Request req) {
		String type = req.headers.get("content-type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) continue;
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.length() - 2);
			req.params.put(field, field.equals("file") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}
}
