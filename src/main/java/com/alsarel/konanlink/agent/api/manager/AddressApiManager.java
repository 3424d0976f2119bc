package com.alsarel.konanlink.agent.api.manager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alsarel.konanlink.agent.agent.Agent;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * 좌표를 주소로 바꾸는 웹 API<br>
 * GET {WASIP}/address?latlon=lat,lon&amp;language=xx answers {"address": "..."}
 */
public class AddressApiManager {

	/**
	 * @param latlon	"lat,lon"
	 * @param language	주소 언어
	 * @return the address, "" when there is no answer
	 */
	public String reqAddress(String latlon, String language) {
		if (StringUtils.isBlank(latlon)) {
			return "";
		}
		HttpURLConnection connection = null;
		try {
			String query = "latlon=" + URLEncoder.encode(StringUtils.deleteWhitespace(latlon), "UTF-8")
					+ "&language=" + URLEncoder.encode(StringUtils.defaultString(language, "ko"), "UTF-8");
			connection = (HttpURLConnection) new URL(Agent.getWasIp() + "/address?" + query).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				return json.has("address") ? json.get("address").getAsString() : "";
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
