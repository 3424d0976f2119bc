package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.TEMP;
import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static com.alsarel.konanlink.agent.AgentTestSupport.freePort;
import static com.alsarel.konanlink.agent.AgentTestSupport.kis;
import static com.alsarel.konanlink.agent.AgentTestSupport.port;
import static com.alsarel.konanlink.agent.AgentTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsarel.konanlink.agent.service.KISService;
import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.server.KMSRelayServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import relay.NotifyReceiverStandIn;
import relay.RouterRelayStandIn;

/** service mode: the agent registers with the router/relay stand-in, which was down at first */
public class RelayServiceTest {
	private static final File DIR = new File("target/relay-test");
	private static final File DEVICES = new File(DIR, "devices.txt");
	private static final Pattern SETINDEXING = Pattern.compile("<devicekey>(.*)</devicekey><command>(.*)</command>");
	private static RouterRelayStandIn relay;
	private static int routerPort, servicePort;
	private static String key;
	private static boolean registeredWhileDown;
	private static long registeredAfter;
	private static Set<String> startSync;

	@BeforeClass
	public static void startServiceWhileRelayIsDown() throws Exception {
		port();
		key = KMSComm.getDeviceKey();
		int from = kis().received.size();
		// the indexers KIS has: key, target, status (1 exist, 2 expired, 3 none), oauthurl
		String[][] indexers = { { "gone", "googledrive", "1", "t" }, { "kis-expired", "dropbox", "2", "t" },
				{ "kis-none", "evernote", "3", "t" }, { "was-expired", "evernote", "1", "t" }, { "was-none", "googledrive", "1", "t" },
				{ "new-token", "dropbox", "1", "old" }, { "same", "dropbox", "1", "t" } };
		String location = "HKCU\\Software\\KonanLink\\KIS\\Indexers";
		KMSProperty.writeDWord(location, "IndexerCount", indexers.length);
		for (int i = 0; i < indexers.length; i++) {
			KMSProperty.writeString(location + "\\Indexer" + i, "devicekey", indexers[i][0]);
			KMSProperty.writeString(location + "\\Indexer" + i, "target", indexers[i][1]);
			KMSProperty.writeDWord(location + "\\Indexer" + i, "status", Long.parseLong(indexers[i][2]));
			KMSProperty.writeString(location + "\\Indexer" + i, "oauthurl", indexers[i][3]);
		}
		// what the relay has for this host (status 0 none, 1 exist, 2 expired)
		writeDevices(key + "|created|22|1|t", key + "|kis-expired|21|1|t", key + "|kis-none|32|1|t", key + "|was-expired|32|2|t",
				key + "|was-none|22|0|t", key + "|new-token|21|1|new", key + "|same|21|1|t", "other-host|elsewhere|22|1|t");

		relay = new RouterRelayStandIn(DEVICES, freePort(), freePort());
		routerPort = relay.startRouter(0);
		servicePort = freePort();
		long start = System.currentTimeMillis();
		Thread service = new Thread(() -> KISService.getInstance().startService(servicePort, "127.0.0.1", routerPort, TEMP.getPath(),
				Logger.getLogger("test")));
		service.start();
		Thread.sleep(2000);
		registeredWhileDown = !relay.hosts.isEmpty();
		relay.startRelay();
		service.join(30000);
		registeredAfter = System.currentTimeMillis() - start;
		startSync = setIndexing(from, 7);
	}

	@Test
	public void serviceRegistersWithTheRelay() {
		assertEquals("pc", relay.hosts.get(key).serviceType);
		assertEquals(servicePort, relay.hosts.get(key).port);
		assertTrue(KMSServer.getInstance().isReady(true));
	}

	@Test
	public void retriesAfterTenSecondsWhileTheRelayIsDown() {
		assertFalse(registeredWhileDown);
		assertTrue(registeredAfter + " ms", registeredAfter >= 9000 && registeredAfter < 20000);
	}

	@Test
	public void transactionsThroughTheRelay() throws Exception {
		File files = new File(DIR, "files");
		FileUtils.writeStringToFile(new File(files, "a.txt"), "through the relay", StandardCharsets.UTF_8);
		String body = "<directorypath>" + files.getAbsolutePath() + "</directorypath>";
		assertEquals(call("kms_getdirectoryinfo", body),
				viaRelay().callTransaction("kms_getdirectoryinfo", request("kms_getdirectoryinfo", body), false));

		body = "<filepath>" + new File(files, "a.txt").getAbsolutePath() + "</filepath><type>original</type>";
		String got = viaRelay().downloadFile("kms_download_original", request("kms_download_original", body), new File(DIR, "down").getPath(),
				"got.txt", null, false);
		assertEquals("through the relay", FileUtils.readFileToString(new File(got), StandardCharsets.UTF_8));

		int before = kis().received.size();
		body = "<target>mobile</target><devicekey>phone</devicekey><filename>a.txt</filename><timestamp>1</timestamp>";
		String answer = viaRelay().uploadFile("kms_setmobilemetadata", request("kms_setmobilemetadata", body), files.getPath(), "a.txt", null, 1,
				false);
		assertTrue(answer, answer.contains("ok"));
		String toKis = kis().received.subList(before, kis().received.size()).stream().filter(r -> r.contains("kms_setmobilemetadata")).findFirst().get();
		Matcher path = Pattern.compile("<filepath>(.*)</filepath>").matcher(toKis);
		assertTrue(path.find());
		assertEquals("through the relay", FileUtils.readFileToString(new File(path.group(1)), StandardCharsets.UTF_8));

		assertTrue(KMSClient.ping("127.0.0.1", relay.terminalPort, "user", key, 1000));
		assertTrue(KMSClient.pingEx("127.0.0.1", relay.terminalPort, "user", key, 1000));
		assertFalse(KMSClient.pingEx("127.0.0.1", relay.terminalPort, "user", "another-key", 1000));
	}

	@Test
	public void routerAndRelayInfo() throws Exception {
		String[] ip = new String[1];
		int[] port = new int[1];
		KMSClient.getRelayServerInfo("127.0.0.1", routerPort, key, ip, port);
		assertEquals("127.0.0.1:" + relay.terminalPort, ip[0] + ":" + port[0]);
		assertTrue(KMSClient.getListHostInfo("127.0.0.1", relay.terminalPort, "user").contains("\"hostkey\":\"" + key + "\""));
		String[] host = new String[1];
		KMSClient.getIndentifierforIndexing("127.0.0.1", routerPort, "user", "elsewhere", host);
		assertEquals("other-host", host[0]);
	}

	@Test
	public void startSyncFollowsTheRules() {
		assertEquals(new HashSet<>(Arrays.asList("gone remove", "created create", "kis-expired restart", "kis-none create",
				"was-expired expired", "was-none remove", "new-token restart")), startSync);
	}

	@Test
	public void changedDeviceInfoRunsTheSyncAgain() throws Exception {
		int before = kis().received.size();
		writeDevices(key + "|added|22|1|t", "other-host|elsewhere|22|1|t");
		try (Socket socket = new Socket("127.0.0.1", servicePort)) {
			KMSParamList notify = new KMSParamList(new KMSComm(socket, false));
			notify.enqueue(new KMSParam(notify, "{\"notitype\":\"changed_device_info\"}"));
			notify.remoteCall(3000, false);
			assertEquals(3000, notify.getOpCode());
		}
		assertTrue(setIndexing(before, 8).contains("added create"));
	}

	@Test
	public void notifyGoesToTheReceiver() throws Exception {
		NotifyReceiverStandIn receiver = new NotifyReceiverStandIn();
		receiver.start();
		try {
			assertEquals("", call("kms_notify", "<message>indexing done</message>"));
			assertEquals(request("kms_notify", "<message>indexing done</message>"), receiver.received.get(0));
		} finally {
			receiver.close();
		}
	}

	@Test
	public void opcode666ThroughTheRelayDoesNotEndTheAgent() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", relay.terminalPort)) {
			KMSParamList kill = new KMSParamList(new KMSComm(socket, false));
			kill.enqueue(new KMSParam(kill, "user"));
			kill.enqueue(new KMSParam(kill, key));
			kill.remoteCall(2000, false);
			kill.clear();
			kill.remoteCall(666, false);
			assertEquals(444, kill.getOpCode());
		}
		assertTrue(KMSClient.ping("127.0.0.1", relay.terminalPort, "user", key, 1000));
	}

	@Test
	public void aRefusedRegistrationWaitsBeforeTheNextTry() throws Exception {
		RouterRelayStandIn refusing = new RouterRelayStandIn(DEVICES, freePort(), freePort());
		AtomicInteger tries = new AtomicInteger();
		try (ServerSocket relayAgentPort = RouterRelayStandIn.listen(refusing.agentPort, (socket, request) -> {
			tries.incrementAndGet();
			request.sendError(444, 4001, "refused");
			return false;
		})) {
			KMSRelayServer relayServer = new KMSRelayServer(KMSServer.getInstance());
			relayServer.startRouterService("127.0.0.1", refusing.startRouter(0), "refused-key", "pc");
			relayServer.start();
			Thread.sleep(2000);
			relayServer.stopService();
			assertEquals(1, tries.get());
		}
	}

	private static KMSClient viaRelay() {
		return new KMSClient("127.0.0.1", relay.terminalPort, "user", key);
	}

	private static void writeDevices(String... lines) throws Exception {
		FileUtils.writeLines(DEVICES, Arrays.asList(lines));
	}

	/** "devicekey command" of the kms_setindexing KIS got from index `from` on, once `count` have come (10 s at most) */
	private static Set<String> setIndexing(int from, int count) throws Exception {
		Set<String> got = new HashSet<>();
		for (int wait = 0; wait < 100 && got.size() < count; wait++) {
			Thread.sleep(100);
			got.clear();
			for (String request : kis().received.subList(from, kis().received.size())) {
				Matcher m = SETINDEXING.matcher(request);
				if (m.find()) got.add(m.group(1) + " " + m.group(2));
			}
		}
		return got;
	}
}
