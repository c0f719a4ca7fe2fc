/*
 * Stand-in for the game store (CalberioApplication.RECOMMEND_URL, /AppService/api.aspx) and the
 * self-update service (APK_UPDATE_MYSELF_URL, /AppService/update.aspx). The store answers a form
 * {action, dataList} with {"errorCode":…,"ListData":…}, computed from the catalogue in
 * data/store/catalogue.json (types, games, lists, banners, hot keys, switches): paging, search,
 * type and list filters. The icons, pictures, apks and pages that the catalogue names are served
 * from data/store/files under /files/. The feedback action 2860 goes to AccountService.
 * Errors: for a channel that the catalogue does not know, the older actions answer -103
 * (validation failure) and the 10x actions -1001; these also answer -1 without paging arguments
 * and -2 for an empty page; an unknown action gets -1.
 */
package standin.server;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreService {
	/** Where the program finds the served files; the hosts file maps the name here. */
	static final String FILES_URL = "http://store.example/files/";

	static void install(StandInServer server) {
		File dir = new File(server.dataDir, "store");
		server.route("/AppService/api.aspx", req -> store(catalogue(dir), req));
		server.route("/AppService/update.aspx", req -> selfUpdate(catalogue(dir), req));
		server.route("/files/", req -> file(new File(dir, "files"), req.path.substring("/files/".length())));
	}

	private static JSONObject catalogue(File dir) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
	}

	private static StandInServer.Reply store(JSONObject cat, StandInServer.Request req) throws Exception {
		String action = String.valueOf(req.param("action"));
		if (action.equals("2860")) {
			return AccountService.feedback(req);
		}
		JSONObject args = new JSONObject(req.param("dataList") == null ? "{}" : req.param("dataList"));
		List<JSONObject> games = objects(cat.getJSONArray("games"));
		// "" is a phone that no box has given a channel yet
		String channel = args.optString("argChannelId");
		boolean knownChannel = channel.isEmpty() || contains(cat.getJSONArray("channels"), channel);
		Object listData;
		if (action.matches("10[1245]")) {
			if (!knownChannel) {
				return reply(-1001, null);
			}
			if (action.equals("101")) {
				JSONArray switches = new JSONArray();
				JSONObject values = cat.getJSONObject("switches");
				for (Iterator<String> ids = values.keys(); ids.hasNext(); ) {
					String id = ids.next();
					switches.put(new JSONObject().put("switchId", Integer.parseInt(id)).put("value", values.getInt(id)));
				}
				return reply(0, switches);
			}
			if (action.equals("102")) {
				List<JSONObject> banners = objects(cat.getJSONArray("banners"));
				banners.sort(Comparator.comparingInt(b -> b.optInt("showOrder")));
				JSONArray out = new JSONArray();
				for (JSONObject b : banners) {
					JSONObject banner = new JSONObject(b.toString());
					banner.put("imageUrl", FILES_URL + banner.remove("image"));
					out.put(banner);
				}
				return reply(0, out);
			}
			if (!args.has("argStartIndex") || !args.has("argCount")) {
				return reply(-1, null);
			}
			List<JSONObject> chosen = new ArrayList<>();
			for (JSONObject g : games) {
				if (action.equals("104") ? g.has("recommend") : g.optBoolean("tv")) chosen.add(g);
			}
			JSONArray out = new JSONArray();
			for (JSONObject g : page(chosen, args.getInt("argStartIndex"), args.getInt("argCount"))) {
				JSONObject row = new JSONObject().put("apkUrl", FILES_URL + g.getString("apk"))
						.put("showOrder", games.indexOf(g) + 1).put("apkName", g.getString("name"))
						.put("apkPackage", g.getString("packageName")).put("apkSize", g.getLong("size"))
						.put("sort", typeName(cat, g));
				if (action.equals("104")) {
					JSONObject r = g.getJSONObject("recommend");
					row.put("imageUrl", FILES_URL + r.getString("image")).put("gameTitle", r.getString("title"))
							.put("gameShotContent", r.getString("abstract")).put("hasAction", r.getInt("hasAction"));
				} else {
					row.put("iconUrl", FILES_URL + g.getString("icon")).put("features", g.optString("features"))
							.put("apkVersionCode", g.getString("version")).put("apkScore", String.valueOf(g.getDouble("score")));
				}
				out.put(row);
			}
			return out.length() == 0 ? reply(-2, null) : reply(0, out);
		}
		if (!knownChannel) {
			return reply(-103, null);
		}
		switch (action) {
		case "28": {
			JSONArray types = new JSONArray();
			for (JSONObject t : objects(cat.getJSONArray("types"))) {
				types.put(new JSONObject().put("typeid", t.getString("id")).put("typename", t.getString("name"))
						.put("ImageUrl", FILES_URL + t.getString("image")).put("timeStamp", t.getString("timeStamp")));
			}
			listData = types;
			break;
		}
		case "29": {
			List<JSONObject> chosen = new ArrayList<>();
			for (JSONObject g : games) {
				if (g.getString("type").equals(args.optString("argTypeId"))) chosen.add(g);
			}
			listData = gameListPage(cat, chosen, args);
			break;
		}
		case "20": {
			if (!contains(cat.getJSONArray("rankings"), args.optString("argRankingTypeId"))) {
				listData = new JSONArray();
				break;
			}
			List<JSONObject> ranked = new ArrayList<>(games);
			ranked.sort(Comparator.comparingLong((JSONObject g) -> g.optLong("downloads")).reversed());
			listData = gameListPage(cat, ranked, args);
			break;
		}
		case "26": {
			String key = args.optString("argKey").toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject g : games) {
				if (g.getString("name").toLowerCase(Locale.ROOT).contains(key)
						|| g.getString("packageName").toLowerCase(Locale.ROOT).contains(key)) found.add(g);
			}
			listData = gameListPage(cat, found, args);
			break;
		}
		case "4": {
			JSONArray out = new JSONArray();
			for (JSONObject list : objects(cat.getJSONArray("lists"))) {
				if (!list.getString("id").equals(args.optString("pid"))) continue;
				JSONArray packages = list.getJSONArray("games");
				for (int i = 0; i < packages.length(); i++) {
					JSONObject g = game(games, packages.getString(i));
					out.put(gameRow(cat, g).put("sort", typeName(cat, g)));
				}
			}
			listData = out;
			break;
		}
		case "24": {
			JSONObject g = game(games, args.optString("argGamePackageName"));
			listData = g == null ? new JSONArray() : new JSONArray().put(gameInfo(cat, g));
			break;
		}
		case "27": {
			JSONArray out = new JSONArray();
			for (JSONObject p : objects(args.getJSONArray("argPackgeList"))) {
				JSONObject g = game(games, p.optString("argGamePackageName"));
				if (g != null) out.put(gameInfo(cat, g));
			}
			if (out.length() == 0) return StandInServer.Reply.text("[]");
			listData = out;
			break;
		}
		case "25": {
			JSONArray keys = cat.getJSONArray("hotKeys");
			JSONArray out = new JSONArray();
			for (int i = 0; i < keys.length(); i++) {
				out.put(new JSONObject().put("keyName", keys.getString(i)).put("order", String.valueOf(i + 1)));
			}
			listData = out;
			break;
		}
		case "107":
			listData = new JSONObject().put("faqURL", FILES_URL + cat.getString("faq"));
			break;
		default:
			return reply(-1, null);
		}
		return reply(0, listData);
	}

	/** The 29/20/26 shape: {"ds":[rows of the page],"ds1":[{"count":all}]}, paged by argIndex/argSize. */
	private static JSONObject gameListPage(JSONObject cat, List<JSONObject> games, JSONObject args) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject g : page(games, Integer.parseInt(args.optString("argIndex", "0")),
				Integer.parseInt(args.optString("argSize", "20")))) {
			rows.put(gameRow(cat, g));
		}
		return new JSONObject().put("ds", rows).put("ds1", new JSONArray().put(new JSONObject().put("count", games.size())));
	}

	private static JSONObject gameRow(JSONObject cat, JSONObject g) throws JSONException {
		JSONObject row = new JSONObject().put("id", g.getString("id")).put("packageName", g.getString("packageName"))
				.put("name", g.getString("name")).put("iconUrl", FILES_URL + g.getString("icon"))
				.put("score", g.getDouble("score")).put("size", g.getLong("size")).put("downloads", g.getLong("downloads"))
				.put("apkurl", FILES_URL + g.getString("apk"));
		if (g.optBoolean("present")) row.put("present", "1");
		if (g.has("features")) row.put("features", g.getString("features"));
		return row;
	}

	/** A game's details; the optional keys appear only where the catalogue has them. */
	private static JSONObject gameInfo(JSONObject cat, JSONObject g) throws JSONException {
		JSONObject info = new JSONObject().put("id", g.getString("id")).put("packageName", g.getString("packageName"))
				.put("gameName", g.getString("name")).put("sort", typeName(cat, g))
				.put("apkUrl", FILES_URL + g.getString("apk")).put("iconUrl", FILES_URL + g.getString("icon"))
				.put("size", g.getLong("size")).put("downloads", g.getLong("downloads")).put("score", g.getDouble("score"))
				.put("versionCode", g.getString("version")).put("versionName", g.getString("version"))
				.put("summary", g.getString("summary"));
		if (g.has("images")) {
			StringBuilder urls = new StringBuilder();
			JSONArray images = g.getJSONArray("images");
			for (int i = 0; i < images.length(); i++) {
				urls.append(i == 0 ? "" : "|").append(FILES_URL).append(images.getString(i));
			}
			info.put("imagesUrl", urls.toString());
		}
		if (g.optBoolean("present")) info.put("present", "1");
		for (String key : new String[] { "features", "className", "permission", "upgradeLog" }) {
			if (g.has(key)) info.put(key, g.getString(key));
		}
		if (g.has("raiders")) info.put("raidrs", g.getString("raiders"));
		return info;
	}

	private static String typeName(JSONObject cat, JSONObject g) throws JSONException {
		for (JSONObject t : objects(cat.getJSONArray("types"))) {
			if (t.getString("id").equals(g.getString("type"))) return t.getString("name");
		}
		return "";
	}

	private static JSONObject game(List<JSONObject> games, String packageName) throws JSONException {
		for (JSONObject g : games) {
			if (g.getString("packageName").equals(packageName)) return g;
		}
		return null;
	}

	private static <T> List<T> page(List<T> all, int start, int count) {
		return all.subList(Math.min(Math.max(start, 0), all.size()), Math.min(Math.max(start, 0) + Math.max(count, 0), all.size()));
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) return true;
		}
		return false;
	}

	private static StandInServer.Reply reply(int errorCode, Object listData) throws JSONException {
		JSONObject root = new JSONObject().put("errorCode", errorCode);
		if (listData != null) root.put("ListData", listData);
		return StandInServer.Reply.text(root.toString());
	}

	/**
	 * With a packageName: JSON {downloadUrl, description, lastVersion} for the app that the
	 * catalogue offers, {} for any other package. Without: the same offer as GB2312 XML.
	 */
	private static StandInServer.Reply selfUpdate(JSONObject cat, StandInServer.Request req) throws Exception {
		JSONObject offer = cat.getJSONObject("selfUpdate");
		String url = FILES_URL + offer.getString("apk");
		if (req.param("packageName") != null) {
			JSONObject reply = new JSONObject();
			if (offer.getString("packageName").equals(req.param("packageName"))) {
				reply.put("downloadUrl", url).put("description", offer.getString("desc")).put("lastVersion", offer.getString("version"));
			}
			return StandInServer.Reply.text(reply.toString());
		}
		String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<root><version>" + offer.getString("version")
				+ "</version><url>" + url + "</url><desc>" + offer.getString("desc") + "</desc></root>\n";
		return StandInServer.Reply.bytes("text/xml; charset=GB2312", xml.getBytes(Charset.forName("GB2312")));
	}

	private static StandInServer.Reply file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !f.isFile()) {
			return new StandInServer.Reply(404, "text/plain", new byte[0]);
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: "application/vnd.android.package-archive";
		return StandInServer.Reply.bytes(type, Files.readAllBytes(f.toPath()));
	}
}
