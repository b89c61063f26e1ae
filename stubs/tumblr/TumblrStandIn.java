/*
 * Stand-in for the Tumblr v1 read API, which is gone. A small HTTP server on loopback, reached as
 * the JVM's HTTP proxy, that answers http://<any host>/api/read?type=&num=&start= with one photo
 * post per file of a folder (ids stable per host and file) and serves those files under /photo/.
 * Start: java stubs/tumblr/TumblrStandIn.java <port> <folder of images>
 */
package tumblr;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TumblrStandIn {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Tumblr stand-in on 127.0.0.1:" + args[0] + " serving " + args[1]);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				answer(exchange, folder);
			}
		});
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, File folder) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String[] files = folder.list((dir, name) -> new File(dir, name).isFile());
		files = files == null ? new String[0] : files;
		Arrays.sort(files);
		if (uri.getPath().equals("/api/read")) {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : uri.getQuery() == null ? new String[0] : uri.getQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String type = query.getOrDefault("type", "photo");
			int total = type.equals("photo") ? files.length : 0;
			int start = Math.max(0, Integer.parseInt(query.getOrDefault("start", "0")));
			// num has no upper limit here, whereas the Tumblr v1 read API returned at most 50
			// posts per request.
			int num = Integer.parseInt(query.getOrDefault("num", "20"));
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tumblr version=\"1.0\">"
					+ "<tumblelog name=\"" + host.split("\\.")[0] + "\"/><posts start=\"" + start + "\" total=\"" + total + "\">");
			for (int i = start; i < Math.min(total, start + num); i++) {
				String src = "http://" + host + "/photo/" + URLEncoder.encode(files[i], StandardCharsets.UTF_8);
				xml.append("<post id=\"" + ((host + "/" + files[i]).hashCode() & 0x7fffffff)
						+ "\" type=\"photo\"><photo-url max-width=\"500\">" + src + "</photo-url></post>");
			}
			send(exchange, 200, "text/xml", xml.append("</posts></tumblr>").toString().getBytes(StandardCharsets.UTF_8));
		} else if (uri.getPath().startsWith("/photo/") && Arrays.asList(files).contains(uri.getPath().substring(7))) {
			File file = new File(folder, uri.getPath().substring(7));
			send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
