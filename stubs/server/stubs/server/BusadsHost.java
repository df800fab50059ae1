/*
 * Stand-in for www.busads.example, the app's start-up server: /ad/visit.php answers the JSON that Intro
 * (app_id=1) and Main (app_id=2) read, from its settings (system properties stub.busads.message, .notice,
 * .express, .intercity, .database and .dbversion, which a test can set) and the request (the app version
 * it was sent comes back as app_version); /ad/updateadcount.php adds the counters it is sent to its own.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusadsHost implements HttpHandler {
	/** Counters per ad id and counter name, as updateadcount.php has received them. */
	static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex, "UTF-8");
		String path = ex.getRequestURI().getPath();
		if (path.equals("/ad/updateadcount.php")) {
			for (String k : new String[] {"adclickcount", "adexposecount", "homepage_click_count", "phone_click_count"}) {
				COUNTS.merge(p.get("ad_id") + "/" + k, Integer.parseInt(p.getOrDefault(k, "0")), Integer::sum);
			}
			StubServer.send(ex, 200, "text/plain", "UTF-8", "ok");
			return;
		}
		if (!path.equals("/ad/visit.php")) {
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not found");
			return;
		}
		StringBuilder json = new StringBuilder("{");
		if ("2".equals(p.get("app_id"))) {
			field(json, "app_version", p.getOrDefault("version", ""));
		}
		field(json, "message", setting("message"));
		field(json, "notice", setting("notice"));
		if ("2".equals(p.get("app_id"))) {
			field(json, "express", setting("express"));
			field(json, "intercity", setting("intercity"));
		}
		field(json, "database", setting("database"));
		json.append("\"dbversion\":").append(Long.parseLong(System.getProperty("stub.busads.dbversion", "0"))).append('}');
		StubServer.send(ex, 200, "application/json", "UTF-8", json.toString());
	}

	private static String setting(String name) {
		return System.getProperty("stub.busads." + name, "");
	}

	private static void field(StringBuilder json, String key, String value) {
		json.append('"').append(key).append("\":\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') json.append('\\').append(c);
			else if (c == '\n') json.append("\\n");
			else json.append(c);
		}
		json.append("\",");
	}
}
