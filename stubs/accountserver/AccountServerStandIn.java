// Stand-in for the game's account server (a game's server, not rebuilt here): a small HTTP server
// on 127.0.0.1 at the port raw/setupurl names, answering the URLs that file gives. Accounts, guests
// and banner clicks are kept in memory; each SKey is md5(md5(secret_key|userid|timeline)) with the
// secret_key of raw/setupurl. A Facebook login (account and token) is taken as the sign-in
// service's word.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.MD5;

public class AccountServerStandIn {
	private final HttpServer server;
	private final String base;
	private final String bannerAuthenKey;
	private final String gameId;
	// The secret that SKeys are made with; a test may set another to make them fail the check.
	public volatile String secretKey;
	// The comma list of login types that the open-login check reports.
	public volatile String openTypes;
	// How many of its two banners the banner list offers; a test may offer one.
	public volatile int bannerCount = 2;
	// Account name -> {userid, md5 password}; device id -> guest userid.
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, String> guests = new HashMap<>();
	private int nextUserId = 100001;
	public final List<String> clickedBannerIds = Collections.synchronizedList(new ArrayList<String>());

	// Reads the port, secret_key, banner_authen_key and game_id from raw/setupurl's JSON.
	public AccountServerStandIn(String setupJson, String openTypes) throws Exception {
		JSONObject setup = new JSONObject(setupJson);
		URL check = new URL(setup.getString("check_open_login_url"));
		this.base = "http://127.0.0.1:" + check.getPort();
		this.secretKey = setup.getString("secret_key");
		this.bannerAuthenKey = setup.getString("banner_authen_key");
		this.gameId = setup.getString("game_id");
		this.openTypes = openTypes;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", check.getPort()), 0);
		server.createContext("/check_open_login", reply(body -> code("101", this.openTypes)));
		server.createContext("/register", reply(this::register));
		server.createContext("/login", reply(this::login));
		server.createContext("/guest", reply(this::guest));
		server.createContext("/banner", reply(this::banners));
		server.createContext("/banner_click", reply(body -> {
			clickedBannerIds.add(body.getString("banner_id"));
			return code("101", "OK");
		}));
		server.createContext("/image/", exchange ->
				send(exchange, "image/png", placeholderImage(exchange.getRequestURI().getPath())));
		server.createContext("/page/", exchange -> send(exchange, "text/html",
				("<html><body><h1>" + exchange.getRequestURI() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	interface Answer {
		JSONObject answer(JSONObject body) throws Exception;
	}

	private static HttpHandler reply(final Answer answer) {
		return exchange -> {
			String reply;
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply = answer.answer(body.trim().isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
			} catch (Exception e) {
				reply = "{\"code\":\"400\",\"message\":\"Bad request.\"}";
			}
			send(exchange, "application/json", reply.getBytes(StandardCharsets.UTF_8));
		};
	}

	private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static JSONObject code(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	// code "1101" with the userid, a timeline and its SKey.
	private JSONObject success(String message, String userId) throws Exception {
		String timeline = String.valueOf(System.currentTimeMillis() / 1000);
		return code("1101", message).put("userid", userId).put("timeline", timeline)
				.put("SKey", MD5.CMD5(MD5.CMD5(secretKey + "|" + userId + "|" + timeline)));
	}

	private synchronized JSONObject register(JSONObject body) throws Exception {
		String name = body.getString("acc_name").toLowerCase();
		if (accounts.containsKey(name)) {
			return code("1102", "This ID is already in use.");
		}
		String userId = String.valueOf(nextUserId++);
		accounts.put(name, new String[]{userId, body.getString("password")});
		return success("Register success.", userId);
	}

	private synchronized JSONObject login(JSONObject body) throws Exception {
		String name = body.getString("acc_name").toLowerCase();
		if (body.has("token")) {
			String key = body.getString("account_type") + ":" + name;
			if (!accounts.containsKey(key)) {
				accounts.put(key, new String[]{String.valueOf(nextUserId++), ""});
			}
			return success("Login success.", accounts.get(key)[0]);
		}
		String[] account = accounts.get(name);
		if (account == null || !account[1].equals(body.optString("password"))) {
			return code("1103", "Invalid ID or password.");
		}
		return success("Login success.", account[0]);
	}

	private synchronized JSONObject guest(JSONObject body) throws Exception {
		String imei = body.getString("imei");
		if (!guests.containsKey(imei)) {
			guests.put(imei, String.valueOf(nextUserId++));
		}
		return success("Login success.", guests.get(imei));
	}

	private JSONObject banners(JSONObject body) throws Exception {
		if (!body.optString("game_id").equals(gameId)
				|| !body.optString("sdk_authen_key").equals(MD5.CMD5(MD5.CMD5(bannerAuthenKey + gameId)))) {
			return code("102", "Unknown game or key.");
		}
		JSONArray list = new JSONArray();
		list.put(banner("1", "1", "", base + "/page/event", "top", "fadein"));
		if (bannerCount > 1) {
			list.put(banner("2", "2", "com.evtator.titan", "", "left", "left"));
		}
		return code("101", "OK").put("banner", list);
	}

	private JSONObject banner(String id, String actionType, String packageName, String packageUrl,
			String position, String animation) throws Exception {
		return new JSONObject().put("banner_id", id).put("gid", gameId).put("action_type", actionType)
				.put("check_package", "false").put("package_name", packageName).put("package_url", packageUrl)
				.put("image_url", base + "/image/" + id + ".png").put("position", position).put("animation", animation);
	}

	// A solid placeholder, one colour per banner.
	private static byte[] placeholderImage(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
		Color color = path.endsWith("1.png") ? new Color(0x1565C0) : new Color(0x2E7D32);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
