// Stand-in for the shop's server (api.example:8081 and backend.example:8080), which cannot be had here.
// It listens on this machine (stubs/hosts points the code's hosts here) and computes every answer from a
// plain text data file, read again on each request, one line each:
//   shop <token> open|closed
//   order <id> <token> <state> <staffid>
//   version <versionCode> <apk file served as the new version>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

public class ShopServer {
	private final File data;
	private final List<HttpServer> servers = new ArrayList<>();

	public ShopServer(File data) throws IOException {
		this.data = data;
		for (int port : new int[] {8081, 8080}) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", this::handle);
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(data.toPath())) {
			if (!line.isBlank()) {
				lines.add(line.trim().split("\\s+"));
			}
		}
		String token = query.get("token"), state = query.get("state"), staffid = query.get("staffid");
		String shop = null;
		int shopCount = 0;
		List<String[]> orders = new ArrayList<>();
		String[] version = null;
		for (String[] l : lines) {
			if (l[0].equals("shop") && l[1].equals(token)) {
				shop = l[2];
			} else if (l[0].equals("order") && l[2].equals(token) && l[3].equals(state)) {
				shopCount++;
				if (staffid == null || l[4].equals(staffid)) {
					orders.add(l);
				}
			} else if (l[0].equals("version")) {
				version = l;
			}
		}
		byte[] body;
		switch (exchange.getRequestURI().getPath()) {
		case "/appInterfaceTwo/shopClosed.jsp":
		case "/reports/shopClosed.jsp":
			body = json("{\"colse\":" + !"open".equals(shop) + "}");
			break;
		case "/appInterfaceTwo/order_new.jsp":
			body = json(shop == null ? "{\"code\":0}" : "{\"code\":1,\"w_num\":" + shopCount
					+ ",\"s_num\":" + (staffid == null ? 0 : orders.size()) + "}");
			break;
		case "/appInterface/order.jsp":
			List<String> list = new ArrayList<>();
			for (String[] l : orders) {
				list.add("{\"id\":" + l[1] + ",\"state\":" + l[3] + ",\"staffid\":" + l[4] + "}");
			}
			body = json(shop == null ? "{\"code\":0}"
					: "{\"code\":1,\"data\":{\"orderList\":[" + String.join(",", list) + "]}}");
			break;
		case "/appInterfaceTwo/version.jsp":
			body = json(version == null ? "{\"version\":0}"
					: "{\"version\":" + version[1] + ",\"url\":\"http://api.example:8081/apk\"}");
			break;
		case "/apk":
			body = version == null ? null : Files.readAllBytes(new File(version[2]).toPath());
			break;
		default:
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private static byte[] json(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
