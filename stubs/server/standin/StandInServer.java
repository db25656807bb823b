package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the servers the app talks to, which cannot be had here: the app's own backend
 * (configuration, "newuser" and "jobs") and the map service's directions. It listens on
 * 127.0.0.1 port 80; stubs/hosts points the app's host names here. It keeps its users, messages
 * and ratings in memory, and serves the PNG files of stubs/images.
 */
public final class StandInServer {

	/** 30 km/h, the town speed RouteManager reckons with. */
	private static final double METERS_PER_SECOND = 30 / 3.6;
	private static final int ROUTE_STEPS = 4;
	private static final int POINTS_PER_STEP = 5;

	private static HttpServer server;
	private static volatile String configStatus = "active";
	private static volatile String configMessage = "";
	private static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
	private static final List<Map<String, String>> jobs = new CopyOnWriteArrayList<>();

	private StandInServer() {
	}

	/** Starts the server unless it runs already. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Sets the status ("active", "inactive", "deprecated") and message the configuration gives. */
	public static void setConfigStatus(String status, String message) {
		configStatus = status;
		configMessage = message;
	}

	/** The user with this username, as its last registration or update sent it, or null. */
	public static Map<String, String> user(String username) {
		return users.get(username);
	}

	/** The messages and ratings accepted at "jobs", oldest first, each the request's fields. */
	public static List<Map<String, String>> jobs() {
		return jobs;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File image = new File("stubs/images", new File(path).getName());
		try {
			if (path.endsWith("/config")) {
				answer(exchange, "application/json", config());
			} else if (path.endsWith("/newuser")) {
				answer(exchange, "text/xml", newUser(readRequest(exchange)));
			} else if (path.endsWith("/jobs")) {
				answer(exchange, "text/xml", job(readRequest(exchange)));
			} else if (path.equals("/maps/api/directions/json")) {
				answer(exchange, "application/json", directions(query(exchange)));
			} else if (path.endsWith(".png") && image.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String config() {
		return "{\"status\":" + json(configStatus) + ",\"message\":" + json(configMessage)
				+ ",\"minutes\":\"15\",\"advance_order\":\"2\","
				+ "\"form\":[[\"text\",{\"name\":\"wish\",\"label\":\"Wunsch\"}],"
				+ "[\"select\",{\"name\":\"persons\",\"label\":\"Personen\","
				+ "\"options\":[{\"label\":\"1\",\"value\":\"1\"},{\"label\":\"2\",\"value\":\"2\"}]}]],"
				+ "\"regions\":[{\"name\":\"Berlin\"},{\"name\":\"Potsdam\"}],"
				+ "\"radar\":{\"display\":{\"mintaxis\":\"1\",\"maxtaxis\":\"10\",\"minstations\":\"1\","
				+ "\"maxstations\":\"5\",\"stationmarkers\":\"1\",\"taximarkers\":\"1\",\"objectmarkers\":\"0\"}},"
				+ "\"info\":{\"infostring\":\"Willkommen\",\"infostringspeed\":\"1.5\",\"radarinterval\":\"10\"}}";
	}

	/**
	 * Creates a user with new credentials, or with update "1" and known credentials updates it. Last
	 * name and phone are required.
	 */
	private static String newUser(Map<String, String> request) {
		if (blank(request.get("lastname")) || blank(request.get("phone"))) {
			return status("error", "Nachname und Telefonnummer werden ben\u00f6tigt.");
		}
		String username;
		String password;
		if ("1".equals(request.get("update"))) {
			if (!knownUser(request)) {
				return status("error", "Anmeldung fehlgeschlagen.");
			}
			username = request.get("username");
			password = request.get("password");
		} else {
			username = "kunde" + (users.size() + 1);
			password = UUID.randomUUID().toString().substring(0, 8);
			request.put("username", username);
			request.put("password", password);
		}
		users.put(username, request);
		return "<response><status>ok</status><message></message><username>" + xml(username) + "</username><password>"
				+ xml(password) + "</password><deviceid>" + xml(request.get("deviceid")) + "</deviceid></response>";
	}

	/** Keeps a "message" or a "rating" of a known user. */
	private static String job(Map<String, String> request) {
		if (!knownUser(request)) {
			return status("error", "Anmeldung fehlgeschlagen.");
		}
		if (!"message".equals(request.get("action")) && !"rating".equals(request.get("action"))) {
			return status("error", "Unbekannte Aktion.");
		}
		jobs.add(request);
		return status("ok", "");
	}

	private static boolean knownUser(Map<String, String> request) {
		Map<String, String> user = users.get(String.valueOf(request.get("username")));
		return user != null && user.get("password").equals(request.get("password"));
	}

	/**
	 * A straight route from origin to destination in ROUTE_STEPS steps, each an encoded polyline
	 * with its duration at town speed. Without a valid origin and destination there is no route.
	 */
	private static String directions(Map<String, String> query) {
		double[] from = point(query.get("origin"));
		double[] to = point(query.get("destination"));
		if (from == null || to == null) {
			return "{\"status\":\"NOT_FOUND\",\"routes\":[]}";
		}
		StringBuilder steps = new StringBuilder();
		for (int step = 0; step < ROUTE_STEPS; step++) {
			List<double[]> points = new ArrayList<>();
			for (int i = 0; i < POINTS_PER_STEP; i++) {
				double f = (step + (double) i / (POINTS_PER_STEP - 1)) / ROUTE_STEPS;
				points.add(new double[] { from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f });
			}
			long seconds = Math.round(meters(points.get(0), points.get(POINTS_PER_STEP - 1)) / METERS_PER_SECOND);
			steps.append(step == 0 ? "" : ",").append("{\"duration\":{\"value\":").append(seconds)
					.append("},\"polyline\":{\"points\":").append(json(encode(points))).append("}}");
		}
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[" + steps + "]}]}]}";
	}

	/** "lat,lng" as a point, or null when it is none. */
	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			double lat = Double.parseDouble(parts[0]);
			double lng = Double.parseDouble(parts[1]);
			return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double meters(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Polyline encoding: per point the rounded 1e-5 degree deltas, 5 bits a character. */
	private static String encode(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5);
			long lng = Math.round(p[1] * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(long value, StringBuilder sb) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	/** The fields of a request XML (root "request"), each child element's text by its name. */
	private static Map<String, String> readRequest(HttpExchange exchange) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body)).getDocumentElement();
		Map<String, String> fields = new HashMap<>();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				fields.put(child.getNodeName(), child.getTextContent());
			}
		}
		return fields;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String status(String status, String message) {
		return "<response><status>" + status + "</status><message>" + xml(message) + "</message></response>";
	}

	/** XML text with markup and non-ASCII characters escaped, as the app reads any charset. */
	private static String xml(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(text).toCharArray()) {
			sb.append(c == '<' || c == '>' || c == '&' || c > 127 ? "&#" + (int) c + ";" : String.valueOf(c));
		}
		return sb.toString();
	}

	private static String json(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			sb.append(c == '"' || c == '\\' || c < 32 || c > 127 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
