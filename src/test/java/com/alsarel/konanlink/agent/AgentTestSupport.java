package com.alsarel.konanlink.agent;

import com.alsarel.konanlink.agent.agent.MacAgent;
import com.alsarel.konanlink.agent.service.KISService;
import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSProperty;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

import kis.KisStandIn;
import webapi.WebApiStandIn;

/**
 * One agent a test JVM: registry.db under user.home (set by the build), KISService on a free port.
 */
public final class AgentTestSupport {
	public static final File TEMP = new File(System.getProperty("user.home"), "Library/Caches/KonanLink/temp");
	private static int port;
	private static WebApiStandIn webApi;
	private static KisStandIn kis;

	public static synchronized int port() throws IOException {
		if (port == 0) {
			new MacAgent().init();
			TEMP.mkdirs();
			port = freePort();
			KISService.getInstance().startService(port, TEMP.getPath(), Logger.getLogger("test"));
		}
		return port;
	}

	/** the web API stand-in, with WASIP pointed at it as MacAgent reads it */
	public static synchronized WebApiStandIn webApi() throws IOException {
		if (webApi == null) {
			port();
			webApi = new WebApiStandIn(new File("stubs/webapi/places.txt"));
			KMSProperty.writeString(null, "WASIP", "http://127.0.0.1:" + webApi.start(0) + "/v1");
			new MacAgent().initRouterInfo();
		}
		return webApi;
	}

	/** the KIS stand-in on 127.0.0.1:50014, answering mail bodies and attachments from target/kis-data */
	public static synchronized KisStandIn kis() throws IOException {
		if (kis == null) {
			File data = new File("target/kis-data");
			data.mkdirs();
			kis = new KisStandIn(data);
			kis.start();
		}
		return kis;
	}

	/** stops the KIS stand-in; the next kis() starts a new one */
	public static synchronized void stopKis() throws IOException {
		if (kis != null) {
			kis.close();
			kis = null;
		}
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** the request as the client sends it: the agent's device key, then the transaction element */
	public static String request(String transaction, String body) {
		return "<kms_request><hostdevicekey>" + KMSComm.getDeviceKey() + "</hostdevicekey><" + transaction + ">" + body
				+ "</" + transaction + "></kms_request>";
	}

	/** opcode 2002 through KMSClient */
	public static String call(String transaction, String body) throws Exception {
		return new KMSClient("127.0.0.1", port()).callTransaction(transaction, request(transaction, body), false);
	}
}
