/*
 * Stand-in for the gamepad-config server (autoconfig.control.Constants.REMOTE_CONFIG_ROOT_PATH,
 * host autoconfig.example): rootconfig.json (and rootconfig_debug.json) and each mode's JSON at
 * its relativePath, both from data/gamepad_modes.json, and the modes' pictures under
 * /models/res/ from data/gamepad_res. It also answers the gamepad's ad tips
 * (app.gamevendor.example/api/index/index, responseType 3) from the same data file. A test may
 * switch the configs off to see the program fall back to its cached files.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class GamepadService {
	static final String ROOT = "/models/config/";
	static final String PICTURES = "/models/res/";
	/** While true every config request gets a 503, as when the server is down. */
	public static volatile boolean failing;

	private GamepadService() {
	}

	static void install(StandInServer s) {
		s.route(ROOT, req -> {
			if (failing) {
				return new StandInServer.Reply(503, "text/plain", new byte[0]);
			}
			String name = req.path.substring(ROOT.length());
			JSONObject body = name.startsWith("rootconfig") ? data(s).getJSONObject("rootconfig")
					: data(s).getJSONObject("modes").optJSONObject(name);
			return body == null ? notFound() : json(body);
		});
		s.route(PICTURES, req -> {
			File file = new File(new File(s.dataDir, "gamepad_res"), req.path.substring(PICTURES.length()));
			return file.isFile() ? StandInServer.Reply.bytes("image/png", Files.readAllBytes(file.toPath())) : notFound();
		});
		s.route("/api/index/index", req -> {
			if (!"3".equals(req.param("responseType"))) {
				return json(new JSONObject().put("Status", 0));
			}
			JSONObject tips = data(s).getJSONObject("adTips").optJSONObject(String.valueOf(req.param("packageName")));
			JSONObject result = new JSONObject()
					.put("infoIcon", tips == null ? "" : tips.getString("infoIcon"))
					.put("imgList", (tips == null ? new JSONArray() : tips.getJSONArray("imgList")).toString());
			return json(new JSONObject().put("Status", 1).put("Result", result));
		});
	}

	private static JSONObject data(StandInServer s) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(
				new File(s.dataDir, "gamepad_modes.json").toPath()), StandardCharsets.UTF_8));
	}

	private static StandInServer.Reply json(JSONObject body) {
		return StandInServer.Reply.bytes("text/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static StandInServer.Reply notFound() {
		return new StandInServer.Reply(404, "text/plain", new byte[0]);
	}
}
