/*
 * Stand-in for the program's HTTP backend (README, "Stand-ins"). One server on 127.0.0.1:80
 * answers for every host that the program names; the hosts file (stubs/hosts) points those
 * names here. Each service of the backend installs its paths below; its state lives in memory.
 * Run alone: see the README.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
	/** Answers one request on a path. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method, host, path;
		/** Query and form fields, URL-decoded; a field that does not decode is kept as sent. */
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final byte[] body;

		Request(String method, String host, String path, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply bytes(String contentType, byte[] body) {
			return new Reply(200, contentType, body);
		}
	}

	private static StandInServer running;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final HttpServer http;
	/** Folder of the data files (catalogue, images, apks). */
	public final File dataDir = new File(System.getProperty("standin.data", "stubs/server/data"));

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		LogService.install(this);
		AwardService.install(this);
		LevelService.install(this);
		AccountService.install(this);
		StoreService.install(this);
		GamepadService.install(this);
		PayService.install(this);
		http.start();
	}

	/** Starts the server once per process and returns it. */
	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				running = new StandInServer(Integer.getInteger("standin.http.port", 80));
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server can't listen", e);
			}
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		log("listening on 127.0.0.1:" + Integer.getInteger("standin.http.port", 80));
		Thread.currentThread().join();
	}

	public static void log(String text) {
		System.out.println("[server] " + text);
	}

	/** Serves path with handler; a path ending in "/" also serves every path below it. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	private Handler find(String path) {
		Handler h = routes.get(path);
		for (String p = path; h == null && p.lastIndexOf('/') > 0; ) {
			p = p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1);
			h = routes.get(p);
		}
		return h;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath().replace("/./", "/");
			byte[] body = readAll(ex.getRequestBody());
			Request req = new Request(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"), path, body);
			ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
			addFields(req.params, ex.getRequestURI().getRawQuery());
			String type = req.headers.getOrDefault("content-type", "");
			if (type.startsWith("application/x-www-form-urlencoded")) {
				addFields(req.params, new String(body, StandardCharsets.UTF_8));
			}
			Handler h = find(path);
			reply = h == null ? new Reply(404, "text/plain", new byte[0]) : h.handle(req);
			log(req.method + " " + req.host + path + " " + req.params + " -> " + reply.status);
		} catch (Exception e) {
			log("error: " + e);
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void addFields(Map<String, String> into, String text) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
