// Stub server: the stand-in, on this machine, for the outside servers the app calls: the data
// server (tables, hot words, images, feedback and click forms), the offset correction server and
// the two Google services (places search as KML, directions as an encoded polyline). It answers
// from the request and the files beside it. Run from the repository root:
//   java stubs/server/StubServer.java [port]        (port 80 by default, on 127.0.0.1)
// Each form received is printed as one line of its output.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's HTTP calls on the loopback address and picks a reply by request path. The two
 * table files are sent as they are, and each posted form is printed and answered with OK. Places
 * and directions are built on this machine from places.txt and the requested points, not fetched
 * from Google. Any runtime exception in a handler, such as a missing or non-numeric parameter,
 * becomes a 400 whose body is the exception text.
 */
public class StubServer {

	static final Path DIR = Paths.get("stubs", "server");
	static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		OUT.println("stub server listening on 127.0.0.1:" + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			switch (path) {
			case "/3gbox/androidjson.txt":
			case "/3gbox/iphonesearchjson.txt":
				send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(DIR.resolve(path.substring(7))));
				break;
			case "/comment.aspx":
			case "/click.aspx":
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				OUT.println(ex.getRequestMethod() + " " + path + " " + form(body));
				send(ex, 200, "text/plain", "OK".getBytes());
				break;
			case "/goffset/goffset1.php":
				double[] p = toGcj02(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
				send(ex, 200, "text/plain", (p[0] + "," + p[1]).getBytes());
				break;
			case "/maps":
				if ("kml".equals(query.get("output"))) {
					String[] near = query.get("near").split(",");
					byte[] kml = places(Double.parseDouble(near[0].trim()), Double.parseDouble(near[1].trim()),
							query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("start", "0")));
					send(ex, 200, "application/vnd.google-earth.kml+xml; charset=utf-8", kml);
				} else {
					String[] s = query.get("saddr").split(","), d = query.get("daddr").split(",");
					String points = route(Double.parseDouble(s[0]), Double.parseDouble(s[1]),
							Double.parseDouble(d[0]), Double.parseDouble(d[1]));
					send(ex, 200, "application/json", ("{\"polylines\":[{\"points\":\"" + points.replace("\\", "\\\\") + "\"}]}").getBytes());
				}
				break;
			default:
				Path file = DIR.resolve(path.substring(1)).normalize();
				if (path.startsWith("/images/") && file.startsWith(DIR) && Files.isRegularFile(file)) {
					send(ex, 200, "image/png", Files.readAllBytes(file));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes());
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Decodes a query string or a form body into its fields, in order. */
	static Map<String, String> form(String raw) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	// ---- offset correction: WGS-84 to GCJ-02, for points in China ----

	static double[] toGcj02(double lat, double lon) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lon };
		}
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ waves(x) + (20.0 * sin(y) + 40.0 * sin(y / 3.0)) * 2.0 / 3.0
				+ (160.0 * sin(y / 12.0) + 320 * sin(y / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ waves(x) + (20.0 * sin(x) + 40.0 * sin(x / 3.0)) * 2.0 / 3.0
				+ (150.0 * sin(x / 12.0) + 300.0 * sin(x / 30.0)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		dLat = dLat * 180.0 / ((a * (1 - ee)) / (magic * Math.sqrt(magic)) * Math.PI);
		dLon = dLon * 180.0 / (a / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	static double sin(double v) {
		return Math.sin(v * Math.PI);
	}

	static double waves(double x) {
		return (20.0 * sin(6.0 * x) + 20.0 * sin(2.0 * x)) * 2.0 / 3.0;
	}

	// ---- places search: KML of the places in places.txt ----

	static byte[] places(double lat, double lng, String keyword, int start) throws IOException {
		List<String[]> all = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("places.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				all.add(line.split("\t"));
			}
		}
		List<String[]> hits = new ArrayList<>();
		for (String[] p : all) {
			if (p[0].contains(keyword) || p[1].contains(keyword)) {
				hits.add(p);
			}
		}
		// A keyword that names no category and no place, such as 周边, takes them all.
		if (hits.isEmpty()) {
			hits = all;
		}
		hits.sort(Comparator.comparingDouble(p -> metres(lat, lng, Double.parseDouble(p[4]), Double.parseDouble(p[5]))));
		StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://earth.google.com/kml/2.2\"><Document>\n");
		for (String[] p : hits.subList(Math.min(start, hits.size()), Math.min(start + 10, hits.size()))) {
			kml.append("<Placemark><name>").append(xml(p[1])).append("</name><Snippet>")
					.append(xml(p[2] + "<br/>" + p[3])).append("</Snippet><Point><coordinates>")
					.append(p[5]).append(',').append(p[4]).append(",0</coordinates></Point></Placemark>\n");
		}
		return kml.append("</Document></kml>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return Math.hypot(x, Math.toRadians(lat2 - lat1)) * 6371000;
	}

	// ---- directions: along the latitude, then along the longitude, a point every 100 m or so ----

	static String route(double lat1, double lng1, double lat2, double lng2) {
		List<double[]> points = new ArrayList<>();
		int n = (int) Math.ceil(metres(lat1, lng1, lat2, lng1) / 100);
		for (int i = 0; i < n; i++) {
			points.add(new double[] { lat1 + (lat2 - lat1) * i / n, lng1 });
		}
		n = Math.max(1, (int) Math.ceil(metres(lat2, lng1, lat2, lng2) / 100));
		for (int i = 0; i <= n; i++) {
			points.add(new double[] { lat2, lng1 + (lng2 - lng1) * i / n });
		}
		StringBuilder out = new StringBuilder();
		long prevLat = 0, prevLng = 0;
		for (double[] p : points) {
			long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
			encode(la - prevLat, out);
			encode(ln - prevLng, out);
			prevLat = la;
			prevLng = ln;
		}
		return out.toString();
	}

	static void encode(long delta, StringBuilder out) {
		long v = delta < 0 ? ~(delta << 1) : delta << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}
