package com.alsarel.konanlink.agent.api.manager;

import com.alsarel.konanlink.agent.agent.Agent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 디바이스 상태를 알리는 웹 API<br>
 * POST {WASIP}/device/status with devicekey and status as a form
 */
public class DeviceApiManager {

	/**
	 * @param deviceKey	디바이스 키
	 * @param status	인덱싱 상태
	 * @return true when the web API accepted it
	 */
	public boolean reqUpdateStatus(String deviceKey, int status) {
		HttpURLConnection connection = null;
		try {
			byte[] body = ("devicekey=" + URLEncoder.encode(deviceKey, "UTF-8") + "&status=" + status).getBytes(StandardCharsets.UTF_8);
			connection = (HttpURLConnection) new URL(Agent.getWasIp() + "/device/status").openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
