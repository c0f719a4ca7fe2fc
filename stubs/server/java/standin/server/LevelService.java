/*
 * Stand-in for the level backend (LevelManager's LEVEL_URL_BASE, host pay.levels.example):
 * a user's level and experience, the task groups, and reporting a finished task, which adds the
 * task's experience. The form's "openid" is 3DES with the "user" time key of "time" (seconds),
 * with its last character cut; replies are plain JSON {Status: 1 = ok, Result}. Experience and
 * finished tasks live in memory per openId. Level L spans 50*L*(L-1) up to 50*L*(L+1).
 * Also the level rules page that the app shows (/html/userLevel.html, host portal.example).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class LevelService {
	/** Task id, group (1 once for a new user, 2 once a day), experience and title. */
	private static final Object[][] TASKS = {
			{6, 1, 50, "Bind a phone"}, {7, 1, 20, "Upload a head picture"},
			{1, 2, 5, "Log in"}, {2, 2, 10, "Sign in"}, {3, 2, 5, "Launch a game"},
			{4, 2, 10, "Use the app for an hour"}, {5, 2, 10, "Share"},
	};
	private static final String[] GROUPS = {"New-user tasks", "Daily tasks"};
	private static final String ICONS = "http://pay.levels.example/icon/";

	private static final Map<String, Player> players = new HashMap<>();

	private LevelService() {
	}

	private static final class Player {
		int experience;
		/** Task id to the day it was finished, or "ever" for a new-user task. */
		final Map<Integer, String> finished = new HashMap<>();

		boolean isFinished(Object[] task) {
			String when = finished.get((Integer) task[0]);
			return when != null && (when.equals("ever") || when.equals(AwardService.day(new Date())));
		}
	}

	static void install(StandInServer s) {
		s.route("/index/user/index", LevelService::serve);
		s.route("/html/userLevel.html", LevelService::rules);
	}

	private static StandInServer.Reply serve(StandInServer.Request r) throws Exception {
		String openId;
		try {
			String key = Crypto.timeKey("user", new Date(Long.parseLong(r.param("time")) * 1000), "");
			openId = Crypto.decrypt(r.param("openid"), key);
		} catch (Exception e) {
			return reply(-1, "openid does not decrypt");
		}
		if (openId.isEmpty()) {
			return reply(-1, "no openid");
		}
		synchronized (players) {
			Player p = players.computeIfAbsent(openId, k -> new Player());
			switch (String.valueOf(r.param("responseType"))) {
			case "1":
				return reply(1, level(p.experience));
			case "2":
				JSONArray groups = new JSONArray();
				for (int g = 1; g <= GROUPS.length; g++) {
					JSONArray list = new JSONArray();
					for (Object[] task : TASKS) {
						if ((Integer) task[1] == g) {
							list.put(task(task, p));
						}
					}
					groups.put(new JSONObject().put("icon", ICONS + "group" + g + ".png").put("id", g).put("sort", g)
							.put("title", GROUPS[g - 1]).put("task_list", list));
				}
				return reply(1, groups);
			case "4":
				for (Object[] task : TASKS) {
					if (String.valueOf(task[0]).equals(r.param("task_id"))) {
						if (p.isFinished(task)) {
							return reply(0, "task already finished");
						}
						p.finished.put((Integer) task[0], (Integer) task[1] == 1 ? "ever" : AwardService.day(new Date()));
						p.experience += (Integer) task[2];
						return reply(1, task(task, p).put("level", level(p.experience).getInt("level")));
					}
				}
				return reply(-2, "no such task");
			default:
				return reply(-2, "no such request");
			}
		}
	}

	/** The level rules page (UserLevelRulesActivity): the levels and the experience of each task. */
	private static StandInServer.Reply rules(StandInServer.Request r) throws Exception {
		StringBuilder html = new StringBuilder("<html><body><h3>Levels</h3><ul>");
		for (int experience = 0, n = 0; n < 5; n++) {
			JSONObject level = level(experience).getJSONObject("level_list");
			html.append("<li>").append(level.getString("name")).append(": ").append(level.getInt("min_experience"))
					.append(" to ").append(experience = level.getInt("max_experience")).append(" experience</li>");
		}
		html.append("<li>and so on: level L spans 50*L*(L-1) to 50*L*(L+1) experience</li>");
		for (int g = 1; g <= GROUPS.length; g++) {
			html.append("</ul><h3>").append(GROUPS[g - 1]).append(g == 1 ? ", once" : ", once a day").append("</h3><ul>");
			for (Object[] task : TASKS) {
				if ((Integer) task[1] == g) {
					html.append("<li>").append(task[3]).append(": ").append(task[2]).append(" experience</li>");
				}
			}
		}
		return StandInServer.Reply.bytes("text/html; charset=utf-8",
				html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject task(Object[] task, Player p) throws Exception {
		return new JSONObject().put("experience", task[2]).put("isfinish", p.isFinished(task) ? "1" : "0")
				.put("icon", ICONS + "task" + task[0] + ".png").put("id", task[0]).put("title", task[3]);
	}

	private static JSONObject level(int experience) throws Exception {
		int level = 1;
		while (experience >= 50 * (level + 1) * level) {
			level++;
		}
		return new JSONObject().put("level", level).put("experience", experience)
				.put("level_list", new JSONObject().put("id", level).put("name", "LV" + level)
						.put("icon", ICONS + "level" + level + ".png").put("min_experience", 50 * level * (level - 1))
						.put("max_experience", 50 * level * (level + 1)));
	}

	private static StandInServer.Reply reply(int status, Object result) throws Exception {
		return StandInServer.Reply.text(new JSONObject().put("Status", status).put("Result", result).toString());
	}
}
