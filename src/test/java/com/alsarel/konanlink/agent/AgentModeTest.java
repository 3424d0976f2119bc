package com.alsarel.konanlink.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParamList;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** KISAgent started as a user starts it: its own JVM, its own user.home, port 50020. */
public class AgentModeTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private Process start(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + "/bin/java");
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (!arg.startsWith("-Duser.home")) command.add(arg);
		}
		command.add("-Duser.home=" + home.getRoot());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(KISAgent.class.getName());
		for (String arg : args) command.add(arg);
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private String run(String... args) throws Exception {
		Process process = start(args);
		String out = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		process.waitFor();
		return out;
	}

	private Map<String, String> registry() throws Exception {
		Map<String, String> values = new HashMap<>();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + home.getRoot() + "/Library/Caches/KonanLink/sharedata/registry.db");
				ResultSet rs = connection.createStatement().executeQuery("select key, value from registry")) {
			while (rs.next()) values.put(rs.getString(1).substring(rs.getString(1).lastIndexOf('\\') + 1), rs.getString(2));
		}
		return values;
	}

	@Test
	public void initAndInitDevWriteTheSettings() throws Exception {
		run("initdev");
		Map<String, String> values = registry();
		assertEquals("203.0.113.10", values.get("ROUTERIP"));
		assertEquals("http://test.service.example/v1", values.get("WASIP"));
		run("init");
		values = registry();
		assertEquals("router.service.example", values.get("ROUTERIP"));
		assertEquals("50007", values.get("ROUTERPORT"));
		assertEquals("https://api.service.example/v1", values.get("WASIP"));
		assertEquals("0", values.get("FORCEUPDATE"));
		assertEquals(home.getRoot() + "/Library/Caches/KonanLink", values.get("KisDatFolder"));
		assertEquals("/Applications/KonanLink.app/Contents/Resources", values.get("KisBinFolder"));
		assertFalse(values.get("LocalKey").isEmpty());
	}

	@Test
	public void kisagentServesUntilOpcode666() throws Exception {
		run("init");
		String deviceKey = registry().get("LocalKey");
		Process agent = start("kisagent");
		try {
			for (int i = 0; i < 100 && !KMSClient.ping("127.0.0.1", 50020, 1000); i++) Thread.sleep(200);
			assertTrue(KMSClient.pingEx("127.0.0.1", 50020, deviceKey, 1000));
			assertTrue(run("kisagent").contains("Already Running......"));
			assertTrue(FileUtils.readFileToString(new File(home.getRoot(), "Library/Caches/KonanLink/log/kisagentservice.log"), StandardCharsets.UTF_8)
					.contains("Transaction Started..[Transaction Port:50020]"));
			try (Socket socket = new Socket("127.0.0.1", 50020)) {
				new KMSParamList(new KMSComm(socket, false)).remoteCall(666, false);
			} catch (KMSException closedByTheExit) {
				assertEquals(1013, closedByTheExit.getErrCode());
			}
			assertTrue(agent.waitFor(10, TimeUnit.SECONDS));
		} finally {
			agent.destroyForcibly();
		}
		Process console = start("console");
		assertFalse(console.waitFor(2, TimeUnit.SECONDS));
		console.destroyForcibly();
	}

	@Test
	public void aPortInUseIsNotReportedAsStarted() throws Exception {
		run("init");
		try (ServerSocket taken = new ServerSocket(50020)) {
			new Thread(() -> {
				try {
					while (true) taken.accept().close();
				} catch (Exception closed) {
				}
			}).start();
			Process agent = start("kisagent");
			try {
				File log = new File(home.getRoot(), "Library/Caches/KonanLink/log/kisagentservice.log");
				for (int i = 0; i < 100 && !(log.exists() && FileUtils.readFileToString(log, StandardCharsets.UTF_8).contains("Address already in use")); i++) Thread.sleep(100);
				Thread.sleep(500);
				String text = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
				assertTrue(text, text.contains("Address already in use"));
				assertFalse(text, text.contains("Transaction Started"));
				assertTrue(agent.isAlive());
			} finally {
				agent.destroyForcibly();
			}
		}
	}
}
