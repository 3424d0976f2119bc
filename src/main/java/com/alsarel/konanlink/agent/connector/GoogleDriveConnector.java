package com.alsarel.konanlink.agent.connector;

import com.alsarel.search.agent.server.KMSProperty;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import org.apache.commons.lang3.StringUtils;

/**
 * Google Drive (API v2) 연결<br>
 * authKey: the OAuth access token; registry GOOGLEDRIVEURL, when set, is the Drive root URL used instead of Google's
 */
public class GoogleDriveConnector extends Connector<Drive> {

	public GoogleDriveConnector(String authKey) {
		super(authKey);
	}

	@Override
	public Drive startConnect() throws Exception {
		Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
				new GoogleCredential().setAccessToken(authKey));
		String rootUrl = KMSProperty.readString(null, "GOOGLEDRIVEURL");
		if (StringUtils.isNotBlank(rootUrl)) {
			builder.setRootUrl(rootUrl);
		}
		return builder.build();
	}
}
