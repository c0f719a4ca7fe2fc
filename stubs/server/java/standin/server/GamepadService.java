/*
 * Stand-in for the gamepad-config server (autoconfig.control.Constants.REMOTE_CONFIG_ROOT_PATH,
 * host autoconfig.example): rootconfig.json (and rootconfig_debug.json) and each mode's JSON at
 * its relativePath, both from data/gamepad_modes.json. A test may switch it off to see the
 * program fall back to its cached files.
 */
package standin.server;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class GamepadService {
	static final String ROOT = "/models/config/";
	/** While true every config request gets a 503, as when the server is down. */
	public static volatile boolean failing;

	private GamepadService() {
	}

	static void install(StandInServer s) {
		s.route(ROOT, req -> {
			if (failing) {
				return new StandInServer.Reply(503, "text/plain", new byte[0]);
			}
			JSONObject data = new JSONObject(new String(Files.readAllBytes(
					new File(s.dataDir, "gamepad_modes.json").toPath()), StandardCharsets.UTF_8));
			String name = req.path.substring(ROOT.length());
			JSONObject body = name.startsWith("rootconfig") ? data.getJSONObject("rootconfig")
					: data.getJSONObject("modes").optJSONObject(name);
			if (body == null) {
				return new StandInServer.Reply(404, "text/plain", new byte[0]);
			}
			return StandInServer.Reply.bytes("text/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
		});
	}
}
