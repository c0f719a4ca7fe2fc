/*
 * Stand-in for the usage-log service (log.ashx): it keeps each upload in memory, by its Action
 * (30 start-up, 31 TV connection, 32 handle log, 33 app log, 50 event), and tells the time (100).
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LogService {
	/** The uploads received so far, in order. */
	public static final List<Map<String, String>> uploads = new ArrayList<>();

	static void install(StandInServer server) {
		server.route("/log.ashx", req -> {
			if ("100".equals(req.param("Action"))) {
				return StandInServer.Reply.text("1#" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
			}
			synchronized (uploads) {
				uploads.add(req.params);
			}
			return StandInServer.Reply.text("1");
		});
	}
}
