package com.alsarel.konanlink.agent;

import com.alsarel.konanlink.agent.agent.MacAgent;
import com.alsarel.konanlink.agent.service.KISService;
import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.server.KMSComm;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

/**
 * One agent a test JVM: registry.db under user.home (set by the build), KISService on a free port.
 */
public final class AgentTestSupport {
	public static final File TEMP = new File(System.getProperty("user.home"), "Library/Caches/KonanLink/temp");
	private static int port;

	public static synchronized int port() throws IOException {
		if (port == 0) {
			new MacAgent().init();
			TEMP.mkdirs();
			port = freePort();
			KISService.getInstance().startService(port, TEMP.getPath(), Logger.getLogger("test"));
		}
		return port;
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
