package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the geocoding server that AMMapUtility asks (not reachable here): a small HTTP server
 * on this machine (the string geocoding_url points at it) that answers from the places it is given.
 * GET /reverse?format=json&amp;lat=&amp;lon= gives {"display_name": ...} for a place within about 100 m,
 * or {}; GET /search?format=json&amp;q= gives [{"lat": ..., "lon": ...}] for a known address, or [].
 */
public class GeoServer implements AutoCloseable {
	private final HttpServer server;
	private final Map<String, double[]> places = new LinkedHashMap<String, double[]>();

	public GeoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/reverse", this::reverse);
		server.createContext("/search", this::search);
		server.start();
	}

	public synchronized GeoServer place(String address, double lat, double lon) {
		places.put(address, new double[] { lat, lon });
		return this;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String raw = uri.getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private synchronized void reverse(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI());
		double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
		String body = "{}";
		for (Map.Entry<String, double[]> p : places.entrySet())
			if (Math.abs(p.getValue()[0] - lat) < 0.001 && Math.abs(p.getValue()[1] - lon) < 0.001)
				body = "{\"display_name\": " + quote(p.getKey()) + "}";
		answer(ex, body);
	}

	private synchronized void search(HttpExchange ex) throws IOException {
		double[] p = places.get(query(ex.getRequestURI()).get("q"));
		// Coordinates go out as strings with six decimals, so 48.1 becomes "48.100000".
		answer(ex, p == null ? "[]" : String.format(Locale.US, "[{\"lat\": \"%f\", \"lon\": \"%f\"}]", p[0], p[1]));
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
