import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside application that REST_ACCESSOR_URL_HANDLER points at: answers the
 * accessor XML of the user whose key the call names as tokenkey, in the query or the form.
 * Start: java stubs/AccessorServer.java PORT KEY=USER ...
 */
public class AccessorServer {

	public static void main(String[] args) throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			users.put(args[i].substring(0, idx), args[i].substring(idx + 1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) > 0;) {
					body.write(chunk, 0, n);
				}
			}
			String key = null;
			for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
				if (pair.startsWith("tokenkey=")) {
					key = URLDecoder.decode(pair.substring("tokenkey=".length()), "UTF-8");
				}
			}
			String user = key == null ? null : users.get(key);
			System.out.println("accessor asked, user : " + user);
			byte[] answer = (user == null ? "Unknown key"
					: "<accessor><fsKey>" + key + "</fsKey><fsUser>" + user + "</fsUser></accessor>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", user == null ? "text/plain" : "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(user == null ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("AccessorServer on port " + args[0] + " knows " + users.keySet());
	}

}
