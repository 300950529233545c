// Stand-in for the GeoVis sign-in service (outside code, not rebuilt) that LoginTask posts to
// (AppState.geoVisAuthUrl): an HTTP endpoint on this machine, started by the tests.
package com.aldador.aldadorMap;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs in the one account it is started with: its token for that account, a refusal for any other. */
public class GeoVisAuthServer implements AutoCloseable {
	public final String token = UUID.randomUUID().toString();
	private final HttpServer server;

	public GeoVisAuthServer(String user, String password) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/auth", ex -> {
			JSONObject answer = new JSONObject(Map.of("Success", "false"));
			try {
				JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (user.equals(req.getString("username")) && password.equals(req.getString("password"))) {
					answer.put("Success", "true").put("Data", new JSONObject().put("token", token).toString());
				}
			} catch (JSONException e) {
				// an unreadable request is refused like any other account
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/auth";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
