package com.alsarel.konanlink.agent.connector;

import com.alsarel.search.agent.server.KMSProperty;
import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;

/**
 * Dropbox 연결 (API v1)<br>
 * authKey: the access token. The registry's DROPBOXHOST (host or host:port) names a server to use instead of
 * Dropbox's; that server is trusted through the JVM's trust store instead of the SDK's pinned certificates.
 */
public class DropboxConnector extends Connector<DbxClient> {
	private static final String CLIENT_IDENTIFIER = "KonanLink-KISAgent";

	public DropboxConnector(String authKey) {
		super(authKey);
	}

	@Override
	public DbxClient startConnect() throws Exception {
		final String host = KMSProperty.readString(null, "DROPBOXHOST");
		if (StringUtils.isBlank(host)) {
			return new DbxClient(new DbxRequestConfig(CLIENT_IDENTIFIER, Locale.getDefault().toString()), authKey);
		}
		// DbxHost takes a host name only: the port is put back into each URL (the tasks only GET).
		// The SDK looks up "x-dropbox-metadata" by its exact case, and header names are case-insensitive.
		final String name = StringUtils.substringBefore(host, ":");
		StandardHttpRequestor requestor = new StandardHttpRequestor() {
			@Override
			public Response doGet(String url, Iterable<Header> headers) throws IOException {
				Response response = super.doGet(StringUtils.replaceOnce(url, "//" + name + "/", "//" + host + "/"), headers);
				Map<String, List<String>> names = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				response.headers.forEach((key, values) -> {
					if (key != null) {
						names.put(key, values);
					}
				});
				return new Response(response.statusCode, response.body, names);
			}

			@Override
			protected void configureConnection(HttpsURLConnection conn) {
				conn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
			}
		};
		return new DbxClient(new DbxRequestConfig(CLIENT_IDENTIFIER, Locale.getDefault().toString(), requestor), authKey,
				new DbxHost(name, name, name, name));
	}
}
