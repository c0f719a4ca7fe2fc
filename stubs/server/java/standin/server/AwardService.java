/*
 * Stand-in for the points and awards backend (AwardManager's AWARD_BASE_URL, host
 * act.award-service.example): daily sign-in, points and their history, the events
 * (data/award_events.json), the card lottery, the user's prizes and claiming them; also the
 * points rules page that the app shows (/html/integralRule.html, host portal.example).
 * Each request's "data" is 3DES with the "calberio" time key of its "time" (ms); so is the reply.
 * A request that does not decrypt gets a plain {"status":-99}. Members are keyed by userKey and
 * live in memory. Status codes are those that AwardErrorManager names.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public final class AwardService {
	static final String BASE = "http://act.award-service.example/";
	/** Points that the daily sign-in (EVENT_CHECK_IN) gives. */
	public static final int CHECK_IN_SCORE = 10;

	private static final Map<String, Member> members = new HashMap<>();
	private static final Random random = new Random();
	private static JSONArray events = new JSONArray();
	private static volatile boolean plainReplies;

	private AwardService() {
	}

	/** One user's points, history (newest first), prizes and today's draws per event. */
	private static final class Member {
		int current, total, today;
		String day = "", checkedDay = "";
		final List<JSONObject> history = new ArrayList<>();
		final List<JSONObject> prizes = new ArrayList<>();
		final Map<String, Integer> drawsToday = new HashMap<>();

		void newDay() {
			if (!day.equals(day(new Date()))) {
				day = day(new Date());
				today = 0;
				drawsToday.clear();
			}
		}

		void addScore(int score, String description, String eventName) throws Exception {
			current += score;
			if (score > 0) {
				total += score;
				today += score;
			}
			history.add(0, new JSONObject().put("score", score).put("description", description)
					.put("time", format("yyyy-MM-dd HH:mm", new Date())).put("event_name", eventName));
		}
	}

	private interface Api {
		JSONObject answer(JSONObject data) throws Exception;
	}

	static void install(StandInServer s) {
		File file = new File(s.dataDir, "award_events.json");
		try {
			events = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			StandInServer.log("no award events: " + e);
		}
		s.route("/userpoint/isUserCheckedApi/", r -> serve(r, AwardService::isChecked));
		s.route("/userpoint/operateApi/", r -> serve(r, AwardService::operate));
		s.route("/userpoint/pointsApi/", r -> serve(r, AwardService::points));
		s.route("/userpoint/historyApi/", r -> serve(r, AwardService::history));
		s.route("/lottery/userPrizeApi/", r -> serve(r, AwardService::prizes));
		s.route("/lottery/lotteryApi/", r -> serve(r, AwardService::draw));
		s.route("/lottery/activityDetailApi/", r -> serve(r, AwardService::detail));
		s.route("/lottery/activitiesAllApi/", r -> serve(r, AwardService::list));
		s.route("/lottery/cashPrizeApi/", r -> serve(r, AwardService::cashPrize));
		s.route("/lottery/page/", AwardService::page);
		s.route("/lottery/img/", AwardService::image);
		s.route("/html/integralRule.html", AwardService::pointRules);
	}

	/** Replies unencrypted while set, as a backend whose reply encryption is off (set by tests). */
	public static void setPlainReplies(boolean plain) {
		plainReplies = plain;
	}

	private static StandInServer.Reply serve(StandInServer.Request r, Api api) throws Exception {
		String key;
		JSONObject data;
		try {
			key = Crypto.timeKey("calberio", new Date(Long.parseLong(r.param("time"))), "");
			data = new JSONObject(Crypto.decrypt(r.param("data"), key));
		} catch (Exception e) {
			return StandInServer.Reply.text("{\"status\":-99}");
		}
		String reply;
		synchronized (members) {
			reply = api.answer(data).toString();
		}
		return StandInServer.Reply.text(plainReplies ? reply : Crypto.encrypt(reply, key));
	}

	private static JSONObject status(int status) throws Exception {
		return new JSONObject().put("status", status);
	}

	/** The member of the request's userKey, or null when the session pair is incomplete. */
	private static Member member(JSONObject data) {
		String key = data.optString("userKey"), secret = data.optString("userSecret");
		if (key.isEmpty() || secret.isEmpty()) {
			return null;
		}
		Member m = members.computeIfAbsent(key, k -> new Member());
		m.newDay();
		return m;
	}

	private static JSONObject event(String id) throws Exception {
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).optString("id").equals(id)) {
				return events.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject isChecked(JSONObject data) throws Exception {
		Member m = member(data);
		return m == null ? status(-1) : status(0).put("isChecked", m.checkedDay.equals(m.day));
	}

	private static JSONObject operate(JSONObject data) throws Exception {
		Member m = member(data);
		if (m == null) {
			return status(-1);
		}
		if (!"EVENT_CHECK_IN".equals(data.optString("event_name"))) {
			return status(-4);
		}
		if (m.checkedDay.equals(m.day)) {
			return status(-5);
		}
		m.checkedDay = m.day;
		m.addScore(CHECK_IN_SCORE, "Daily sign-in", "EVENT_CHECK_IN");
		return status(0);
	}

	private static JSONObject points(JSONObject data) throws Exception {
		Member m = member(data);
		return m == null ? status(-1)
				: status(0).put("totalScore", m.total).put("currentScore", m.current).put("todayScore", m.today);
	}

	private static JSONObject history(JSONObject data) throws Exception {
		Member m = member(data);
		if (m == null) {
			return status(-1);
		}
		int size = Math.max(1, data.optInt("pageSize", 20));
		int from = (Math.max(1, data.optInt("pageNo", 1)) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(from + size, m.history.size()); i++) {
			page.put(m.history.get(i));
		}
		return status(0).put("scoreHistoricalRecord", page);
	}

	private static JSONObject prizes(JSONObject data) throws Exception {
		Member m = member(data);
		if (m == null) {
			return status(-1);
		}
		String today = day(new Date());
		for (JSONObject prize : m.prizes) {
			if (prize.getInt("state") == 0 && prize.getString("endTime").compareTo(today) < 0) {
				prize.put("state", -1);
			}
		}
		return status(0).put("awardItems", new JSONArray(m.prizes));
	}

	/** Spends the event's score and wins one of the prizes that the event lists. */
	private static JSONObject draw(JSONObject data) throws Exception {
		Member m = member(data);
		if (m == null) {
			return status(-1);
		}
		JSONObject event = event(data.optString("eventId"));
		if (event == null) {
			return status(-2);
		}
		String today = day(new Date());
		if (today.compareTo(event.getString("startTime")) < 0 || today.compareTo(event.getString("endTime")) > 0) {
			return status(-4);
		}
		JSONArray items = event.getJSONArray("awardItem");
		if (items.length() == 0) {
			return status(-8);
		}
		int draws = m.drawsToday.getOrDefault(event.getString("id"), 0);
		if (draws >= event.getInt("limit")) {
			return status(-6);
		}
		if (m.current < event.getInt("spendScore")) {
			return status(-7);
		}
		m.drawsToday.put(event.getString("id"), draws + 1);
		m.addScore(-event.getInt("spendScore"), "Lottery: " + event.getString("name"), "EVENT_LOTTERY");
		JSONObject item = items.getJSONObject(random.nextInt(items.length()));
		String code = String.format("%08d", random.nextInt(100000000));
		Date end = new Date(System.currentTimeMillis() + item.getInt("validDays") * 86400000L);
		m.prizes.add(new JSONObject().put("name", item.getString("itemName")).put("awardId", item.getString("awardId"))
				.put("cashRule", BASE + "lottery/page/prize-" + item.getString("awardId")).put("startTime", today)
				.put("endTime", day(end)).put("iconUrl", BASE + "lottery/img/" + item.getString("awardId") + ".png")
				.put("state", 0).put("website", event.getString("website")).put("code", code)
				.put("pictureUrl", BASE + "lottery/img/" + item.getString("awardId") + "-win.png")
				.put("category", item.getInt("category")));
		return status(0).put("result", true).put("type", item.getInt("category"))
				.put("awardId", item.getString("awardId")).put("code", code)
				.put("securityCode", String.format("%04d", random.nextInt(10000)));
	}

	private static JSONObject detail(JSONObject data) throws Exception {
		JSONObject event = event(data.optString("eventId"));
		if (event == null) {
			return status(-2);
		}
		String id = event.getString("id");
		JSONArray items = new JSONArray();
		for (int i = 0; i < event.getJSONArray("awardItem").length(); i++) {
			JSONObject item = event.getJSONArray("awardItem").getJSONObject(i);
			String awardId = item.getString("awardId");
			items.put(new JSONObject().put("awardId", awardId).put("itemName", item.getString("itemName"))
					.put("itemPicture", BASE + "lottery/img/" + awardId + ".png")
					.put("winPicture", BASE + "lottery/img/" + awardId + "-win.png"));
		}
		return status(0).put("id", id).put("name", event.getString("name"))
				.put("playbillUrl", BASE + "lottery/img/event-" + id + ".png")
				.put("description", event.getString("description")).put("rule", BASE + "lottery/page/rule-" + id)
				.put("startTime", event.getString("startTime")).put("endTime", event.getString("endTime"))
				.put("website", event.getString("website")).put("spendScore", event.getInt("spendScore"))
				.put("limit", event.getInt("limit")).put("cardBgUrl", BASE + "lottery/img/card-back.png")
				.put("awardItem", items);
	}

	private static JSONObject list(JSONObject data) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			String id = event.getString("id");
			list.put(new JSONObject().put("category", event.getInt("category")).put("id", id)
					.put("iconUrl", BASE + "lottery/img/event-" + id + ".png")
					.put("postUrl", BASE + "lottery/img/event-" + id + ".png").put("name", event.getString("name"))
					.put("brief", event.getString("brief")).put("startTime", event.getString("startTime"))
					.put("endTime", event.getString("endTime"))
					.put("url", event.has("url") ? BASE + "lottery/" + event.getString("url") : ""));
		}
		return status(0).put("eventList", list);
	}

	/** Claims the first usable prize of that id: it becomes used (state 1). */
	private static JSONObject cashPrize(JSONObject data) throws Exception {
		Member m = member(data);
		if (m == null) {
			return status(-1).put("description", "Sign in first.");
		}
		if (data.optString("mobileNo").isEmpty()) {
			return status(-99).put("description", "No phone number.");
		}
		boolean found = false;
		for (JSONObject prize : m.prizes) {
			if (prize.getString("awardId").equals(data.optString("awardId"))) {
				found = true;
				if (prize.getInt("state") == 0) {
					prize.put("state", 1);
					return status(0).put("description", prize.getString("name") + " goes to " + data.getString("mobileNo") + ".");
				}
			}
		}
		return found ? status(-11).put("description", "This prize has been claimed.")
				: status(-9).put("description", "No such prize.");
	}

	/** The event pages, rule pages and prize rules that the app shows in its web views. */
	private static StandInServer.Reply page(StandInServer.Request r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1), text = name;
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			String id = event.getString("id");
			text = name.equals(id) ? event.getString("name") + ": " + event.getString("description")
					: name.equals("rule-" + id) ? event.getString("name") + ": " + event.getString("rule") : text;
			JSONArray items = event.getJSONArray("awardItem");
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				text = name.equals("prize-" + item.getString("awardId")) ? item.getString("cashRule") : text;
			}
		}
		return StandInServer.Reply.bytes("text/html; charset=utf-8",
				("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The points rules page (UserLevelRulesActivity): how points are earned and spent. */
	private static StandInServer.Reply pointRules(StandInServer.Request r) throws Exception {
		StringBuilder html = new StringBuilder("<html><body><h3>Earning points</h3><ul><li>Daily sign-in: ")
				.append(CHECK_IN_SCORE).append(" points, once a day</li></ul><h3>Spending points</h3><ul>");
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			if (event.getInt("spendScore") > 0) {
				html.append("<li>").append(event.getString("name")).append(": ").append(event.getInt("spendScore"))
						.append(" points a turn, up to ").append(event.getInt("limit")).append(" turns a day</li>");
			}
		}
		return StandInServer.Reply.bytes("text/html; charset=utf-8",
				html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A solid 64x64 PNG whose colour comes from the picture's name, so pictures differ. */
	private static StandInServer.Reply image(StandInServer.Request r) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = (r.path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return StandInServer.Reply.bytes("image/png", out.toByteArray());
	}

	static String day(Date date) {
		return format("yyyy-MM-dd", date);
	}

	static String format(String pattern, Date date) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return f.format(date);
	}
}
