// Stand-in for the product's web API server (WASIP), which can't be had here.
// Plain HTTP on loopback: GET .../address?latlon=lat,lon&language=xx answers {"address": "..."} with the
// nearest place of a places file in that language; POST .../device/status (devicekey, status) keeps the
// status, and GET .../device/status?devicekey=K shows it.
// Run: java -cp <classpath> webapi.WebApiStandIn <port> [places file]
package webapi;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

public class WebApiStandIn {
	private final List<String[]> places = new ArrayList<>();
	public final Map<String, String> statuses = new ConcurrentHashMap<>();

	public WebApiStandIn(File placesFile) throws IOException {
		for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				places.add(line.split("\\|", 4));
			}
		}
	}

	public int start(int port) throws IOException {
		return serve(port, this::handle).getAddress().getPort();
	}

	/** an HTTP server on loopback that hands every request to the handler (the other HTTP stand-ins use it too) */
	public static HttpServer serve(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(form(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)));
		}
		JsonObject json = new JsonObject();
		if (path.endsWith("/address") && params.containsKey("latlon")) {
			String address = nearest(params.get("latlon"), params.getOrDefault("language", "ko"));
			if (address == null) {
				reply(exchange, 404, json);
				return;
			}
			json.addProperty("address", address);
		} else if (path.endsWith("/device/status") && params.containsKey("devicekey")) {
			if (params.containsKey("status")) {
				statuses.put(params.get("devicekey"), params.get("status"));
				System.out.println("device " + params.get("devicekey") + " status " + params.get("status"));
			}
			json.addProperty("devicekey", params.get("devicekey"));
			json.addProperty("status", statuses.get(params.get("devicekey")));
		} else {
			reply(exchange, 404, json);
			return;
		}
		reply(exchange, 200, json);
	}

	private String nearest(String latlon, String language) {
		String[] point = latlon.split(",");
		double lat = Double.parseDouble(point[0].trim());
		double lon = Double.parseDouble(point[1].trim());
		String address = null;
		double best = Double.MAX_VALUE;
		for (String[] place : places) {
			double dLat = Double.parseDouble(place[0]) - lat;
			double dLon = Double.parseDouble(place[1]) - lon;
			if (place[2].equals(language) && dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				address = place[3];
			}
		}
		return address;
	}

	public static Map<String, String> form(String query) {
		Map<String, String> params = new ConcurrentHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int code, JsonObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File places = new File(args.length > 1 ? args[1] : "stubs/webapi/places.txt");
		int port = new WebApiStandIn(places).start(Integer.parseInt(args[0]));
		System.out.println("web API stand-in on http://127.0.0.1:" + port + "/v1");
	}
}
