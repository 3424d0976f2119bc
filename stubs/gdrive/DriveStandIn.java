// Stand-in for the Google Drive API v2 (https://www.googleapis.com/drive/v2), which can't be had here.
// Plain HTTP on loopback, serving from a folder the calls the agent's Google Drive tasks make; each call must carry
// "Authorization: Bearer <token>" with the token it is given, any other answers 401.
//   GET /drive/v2/files?q=..&pageToken=..&maxResults=..  every file and subfolder under the folder, filtered by the
//       q clauses mimeType = / != '..' and trashed = true/false (joined by "and"), in pages (default: the page size
//       given) with nextPageToken while more remain
//   GET /drive/v2/files/{id}  one file: the id is its path under the folder ("docs/plan.docx"), "root" is the folder
//       itself ("My Drive"); parents lead up to root
//   GET /drive/v2/files/{id}?alt=media  the file's bytes
// A sidecar "<file>.meta" (properties, not served as a file) gives imageMediaMetadata (width, height, latitude,
// longitude), trashed=true, and shared=true (no parents, as Drive gives a file shared with the user).
// Run: java -cp <classpath> gdrive.DriveStandIn <port> <token> [folder, default stubs/gdrive/drive] [page size, default 100]
// then set the agent's registry GOOGLEDRIVEURL to http://127.0.0.1:<port>/ and use <token> as the auth key.
package gdrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

import webapi.WebApiStandIn;

public class DriveStandIn {
	private static final String FILES = "/drive/v2/files";
	private static final Pattern CLAUSE = Pattern.compile("(mimeType|trashed)\\s*(!=|=)\\s*(?:'([^']*)'|(\\w+))");
	private final Path root;
	private final String token;
	private final int pageSize;
	private HttpServer server;

	public DriveStandIn(File folder, String token, int pageSize) {
		this.root = folder.toPath().toAbsolutePath().normalize();
		this.token = token;
		this.pageSize = pageSize;
	}

	public int start(int port) throws IOException {
		server = WebApiStandIn.serve(port, this::handle);
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> params = WebApiStandIn.form(exchange.getRequestURI().getRawQuery());
		if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			error(exchange, 401, "Invalid Credentials");
		} else if (path.equals(FILES)) {
			list(exchange, params);
		} else if (path.startsWith(FILES + "/")) {
			String id = URLDecoder.decode(path.substring(FILES.length() + 1), StandardCharsets.UTF_8);
			Path file = "root".equals(id) ? root : root.resolve(id).normalize();
			if (!file.startsWith(root) || !Files.exists(file) || id.endsWith(".meta")) {
				error(exchange, 404, "File not found: " + id);
			} else if ("media".equals(params.get("alt"))) {
				send(exchange, 200, Objects.toString(Files.probeContentType(file), "application/octet-stream"), Files.readAllBytes(file));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", describe(file).toString().getBytes(StandardCharsets.UTF_8));
			}
		} else {
			error(exchange, 404, "Not Found");
		}
	}

	private void list(HttpExchange exchange, Map<String, String> params) throws IOException {
		List<JsonObject> items = new ArrayList<>();
		try (Stream<Path> walk = Files.walk(root)) {
			for (Path file : walk.filter(p -> !p.equals(root) && !p.toString().endsWith(".meta")).sorted().collect(Collectors.toList())) {
				JsonObject item = describe(file);
				if (matches(item, params.getOrDefault("q", ""))) {
					items.add(item);
				}
			}
		}
		int from = Integer.parseInt(params.getOrDefault("pageToken", "0"));
		int to = Math.min(items.size(), from + Integer.parseInt(params.getOrDefault("maxResults", String.valueOf(pageSize))));
		JsonObject json = new JsonObject();
		json.addProperty("kind", "drive#fileList");
		if (to < items.size()) {
			json.addProperty("nextPageToken", String.valueOf(to));
		}
		JsonArray page = new JsonArray();
		items.subList(from, to).forEach(page::add);
		json.add("items", page);
		send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** every clause of q holds for the item */
	private static boolean matches(JsonObject item, String q) {
		Matcher clause = CLAUSE.matcher(q);
		while (clause.find()) {
			String actual = "trashed".equals(clause.group(1)) ? item.getAsJsonObject("labels").get("trashed").getAsString()
					: item.get("mimeType").getAsString();
			String value = clause.group(3) != null ? clause.group(3) : clause.group(4);
			if (actual.equals(value) != "=".equals(clause.group(2))) {
				return false;
			}
		}
		return true;
	}

	private JsonObject describe(Path file) throws IOException {
		Properties meta = new Properties();
		Path metaFile = Path.of(file + ".meta");
		if (Files.exists(metaFile)) {
			try (Reader reader = Files.newBufferedReader(metaFile, StandardCharsets.UTF_8)) {
				meta.load(reader);
			}
		}
		BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
		JsonObject json = new JsonObject();
		json.addProperty("kind", "drive#file");
		json.addProperty("id", id(file));
		json.addProperty("title", file.equals(root) ? "My Drive" : file.getFileName().toString());
		json.addProperty("createdDate", Instant.ofEpochMilli(attributes.creationTime().toMillis()).toString());
		json.addProperty("modifiedDate", Instant.ofEpochMilli(attributes.lastModifiedTime().toMillis()).toString());
		JsonObject labels = new JsonObject();
		labels.addProperty("trashed", Boolean.parseBoolean(meta.getProperty("trashed")));
		json.add("labels", labels);
		JsonArray parents = new JsonArray();
		if (!file.equals(root) && !Boolean.parseBoolean(meta.getProperty("shared"))) {
			JsonObject parent = new JsonObject();
			parent.addProperty("id", id(file.getParent()));
			parent.addProperty("isRoot", file.getParent().equals(root));
			parents.add(parent);
		}
		json.add("parents", parents);
		if (Files.isDirectory(file)) {
			json.addProperty("mimeType", "application/vnd.google-apps.folder");
			return json;
		}
		json.addProperty("mimeType", Objects.toString(Files.probeContentType(file), "application/octet-stream"));
		json.addProperty("originalFilename", file.getFileName().toString());
		json.addProperty("fileExtension", FilenameUtils.getExtension(file.toString()));
		json.addProperty("fileSize", String.valueOf(attributes.size()));
		if (meta.containsKey("width")) {
			JsonObject image = new JsonObject();
			image.addProperty("width", Integer.parseInt(meta.getProperty("width")));
			image.addProperty("height", Integer.parseInt(meta.getProperty("height")));
			if (meta.containsKey("latitude")) {
				JsonObject location = new JsonObject();
				location.addProperty("latitude", Double.parseDouble(meta.getProperty("latitude")));
				location.addProperty("longitude", Double.parseDouble(meta.getProperty("longitude")));
				image.add("location", location);
			}
			json.add("imageMediaMetadata", image);
		}
		return json;
	}

	private String id(Path file) {
		return file.equals(root) ? "root" : root.relativize(file).toString().replace(File.separatorChar, '/');
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject json = new JsonObject();
		json.add("error", error);
		send(exchange, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 2 ? args[2] : "stubs/gdrive/drive");
		int pageSize = args.length > 3 ? Integer.parseInt(args[3]) : 100;
		int port = new DriveStandIn(folder, args[1], pageSize).start(Integer.parseInt(args[0]));
		System.out.println("Drive stand-in on http://127.0.0.1:" + port + "/ serving " + folder);
	}
}
