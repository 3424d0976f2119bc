// Stand-in for Dropbox's API v1 servers (api and content hosts), which can't be had here.
// HTTPS on loopback, with a certificate made for this machine by keytool (SAN localhost and 127.0.0.1) in a
// PKCS12 file, password "changeit", that is the server's key store and the agent's trust store at once.
// It serves a folder as the Dropbox of the one token it is given ("Authorization: Bearer <token>"; another
// token answers 401, a missing path 404):
//   GET /1/metadata/auto/<path>?list=true&include_media_info=true  the entry's metadata; a folder asked with
//       list=true has "contents" (its children, sorted by name) and "hash"
//   GET /1/files/auto/<path>  the file's bytes, its metadata in the x-dropbox-metadata header
// A photo's location is a sidecar file "<name>.latlon" beside it holding "lat,lon": it is given as
// photo_info.lat_long when include_media_info=true; sidecars are not entries themselves.
// Run: java -cp <classpath> dropbox.DropboxStandIn <port> <folder> <token> [keystore, default target/dropbox-standin.p12]
//   (makes the keystore when missing). Point the agent at it with the registry's DROPBOXHOST=localhost:<port>
//   and run the agent's JVM with -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=changeit
package dropbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class DropboxStandIn {
	public static final String PASSWORD = "changeit";
	private static final String SIDECAR = ".latlon";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
			.withZone(ZoneOffset.UTC);
	private final File root;
	private final String token;
	private HttpsServer server;

	public DropboxStandIn(File root, String token) {
		this.root = root;
		this.token = token;
	}

	/** the key store with a certificate for localhost and 127.0.0.1, made by keytool when missing */
	public static File keyStore(File file) throws IOException, InterruptedException {
		if (!file.isFile()) {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "dropbox", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		return file;
	}

	public int start(int port, File keyStore) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/1/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
		String entryPath = "/" + StringUtils.strip(StringUtils.substringAfter(path, "/auto"), "/");
		File file = new File(root, entryPath);
		boolean content = path.startsWith("/1/files/auto/");
		JsonObject json = new JsonObject();
		if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			json.addProperty("error", "The given OAuth 2 access token doesn't exist or has expired.");
			reply(exchange, 401, json);
			return;
		}
		if (!file.exists() || file.getName().endsWith(SIDECAR) || (content && file.isDirectory())
				|| !(content || path.startsWith("/1/metadata/auto/"))) {
			json.addProperty("error", "Path '" + entryPath + "' not found");
			reply(exchange, 404, json);
			return;
		}
		json = metadata(file, entryPath, query.contains("&include_media_info=true&"));
		if (content) {
			// a header is ASCII: other characters go as JSON unicode escapes
			exchange.getResponseHeaders().add("x-dropbox-metadata", Pattern.compile("[^\\x20-\\x7e]").matcher(json.toString())
					.replaceAll(m -> String.format("\\\\u%04x", (int) m.group().charAt(0))));
			exchange.sendResponseHeaders(200, file.length());
			Files.copy(file.toPath(), exchange.getResponseBody());
			exchange.close();
			return;
		}
		if (file.isDirectory() && query.contains("&list=true&")) {
			JsonArray contents = new JsonArray();
			File[] children = file.listFiles((dir, name) -> !name.endsWith(SIDECAR));
			Arrays.sort(children);
			for (File child : children) {
				contents.add(metadata(child, StringUtils.removeEnd(entryPath, "/") + "/" + child.getName(),
						query.contains("&include_media_info=true&")));
			}
			json.add("contents", contents);
			json.addProperty("hash", Integer.toHexString(contents.toString().hashCode()));
		}
		reply(exchange, 200, json);
	}

	private JsonObject metadata(File file, String path, boolean mediaInfo) throws IOException {
		JsonObject json = new JsonObject();
		String modified = DATE.format(Instant.ofEpochMilli(file.lastModified()));
		long bytes = file.isDirectory() ? 0 : file.length();
		json.addProperty("path", path);
		json.addProperty("is_dir", file.isDirectory());
		json.addProperty("icon", file.isDirectory() ? "folder" : "page_white");
		json.addProperty("thumb_exists", false);
		json.addProperty("bytes", bytes);
		json.addProperty("size", bytes + " bytes");
		json.addProperty("modified", modified);
		if (file.isFile()) {
			json.addProperty("client_mtime", modified);
			json.addProperty("rev", Long.toHexString(file.lastModified()));
			File location = new File(file.getPath() + SIDECAR);
			if (mediaInfo && location.isFile()) {
				String[] latLon = FileUtils.readFileToString(location, StandardCharsets.UTF_8).trim().split("\\s*,\\s*");
				JsonArray latLong = new JsonArray();
				latLong.add(Double.parseDouble(latLon[0]));
				latLong.add(Double.parseDouble(latLon[1]));
				JsonObject photo = new JsonObject();
				photo.add("lat_long", latLong);
				photo.add("time_taken", JsonNull.INSTANCE);
				json.add("photo_info", photo);
			}
		}
		return json;
	}

	private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		File keyStore = keyStore(new File(args.length > 3 ? args[3] : "target/dropbox-standin.p12"));
		int port = new DropboxStandIn(new File(args[1]), args[2]).start(Integer.parseInt(args[0]), keyStore);
		System.out.println("Dropbox stand-in on https://localhost:" + port + " serving " + args[1] + ", trust store "
				+ keyStore.getAbsolutePath());
	}
}
