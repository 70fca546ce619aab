// Stand-in for the game's own servers, on 127.0.0.1 only. Serves /settings_ru.json (settings.json,
// serverIP = this server) and /phpScripts/get_new_questions_v8.php?ts= (the questions.json entries
// newer than the base64 ts, as JSON, AES/CBC/NoPadding with data.AesDecryptor's key and IV, in hex).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInGameServer {
	private final HttpServer server;
	private final String settings = read("settings.json");
	private volatile String questions = read("questions.json"), questionsBody;

	private StandInGameServer() throws Exception {
		// Port 0 takes any free port, so callers reach this server only through baseUrl or
		// settingsUrl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// The dispatcher thread inherits daemon status from the thread that starts it.
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	public static StandInGameServer start() {
		try {
			return new StandInGameServer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String settingsUrl() {
		return baseUrl() + "settings_ru.json";
	}

	public void stop() {
		server.stop(0);
	}

	/** Replaces the question list ({"questions":[...]} as in questions.json). */
	public void setQuestions(String json) {
		questions = json;
	}

	/** Serves exactly this body for questions instead of the encrypted answer; null = normal again. */
	public void setQuestionsBody(String rawBody) {
		questionsBody = rawBody;
	}

	private void handle(HttpExchange x) {
		String path = x.getRequestURI().getPath(), body;
		int code = 200;
		try {
			if (path.equals("/settings_ru.json")) {
				JSONObject o = new JSONObject(settings);
				// A serverIP already in settings.json is kept; only when it is absent does it
				// become this server's base URL, which sends later requests here.
				body = ascii((o.has("serverIP") ? o : o.put("serverIP", baseUrl())).toString());
			} else if (path.equals("/phpScripts/get_new_questions_v8.php")) {
				body = questionsBody != null ? questionsBody : encrypt(newer(ts(x.getRequestURI().getRawQuery())));
			} else {
				code = 404;
				body = "not found";
			}
		} catch (Exception e) {
			code = 500;
			body = e.toString();
		}
		System.out.println("StandInGameServer: " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
		try {
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			System.out.println("StandInGameServer: " + e);
		}
		x.close();
	}

	private static String ts(String query) throws Exception {
		if (query != null) for (String p : query.split("&"))
			if (p.startsWith("ts="))
				return new String(Base64.getUrlDecoder().decode(URLDecoder.decode(p.substring(3), "UTF-8")), StandardCharsets.UTF_8);
		return "";
	}

	private String newer(String ts) throws Exception {
		JSONArray all = new JSONObject(questions).getJSONArray("questions"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("timestamp").compareTo(ts) > 0) out.put(all.getJSONObject(i));
		return ascii(new JSONObject().put("questions", out).toString());
	}

	// Escapes non-ASCII the way PHP's json_encode does, so any client charset reads the JSON.
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char c : json.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	private static String encrypt(String json) throws Exception {
		StringBuilder s = new StringBuilder(json);
		while (s.length() % 16 != 0) s.append(' ');
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER1".getBytes(), "AES"), new IvParameterSpec("IV_PLACEHOLDER16".getBytes()));
		StringBuilder hex = new StringBuilder();
		for (byte b : c.doFinal(s.toString().getBytes(StandardCharsets.US_ASCII))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static String read(String name) {
		InputStream in = StandInGameServer.class.getResourceAsStream(name);
		if (in == null) throw new IllegalStateException(name + " is not on the class path");
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
