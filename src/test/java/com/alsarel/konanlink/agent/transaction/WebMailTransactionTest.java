package com.alsarel.konanlink.agent.transaction;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsarel.konanlink.agent.AgentTestSupport;
import com.alsarel.konanlink.agent.KISAgent;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * kms_webmail_* through the agent against an in-process GreenMail IMAP server
 */
public class WebMailTransactionTest {
	private static final byte[] PDF = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] RTF = "{\\rtf1 Hello RTF}".getBytes(StandardCharsets.US_ASCII);
	private static GreenMail greenMail;
	private static String key;

	@BeforeClass
	public static void startMail() throws Exception {
		int port = AgentTestSupport.freePort();
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", "imap"));
		greenMail.start();
		GreenMailUser user = greenMail.setUser("user@localhost", "user", "secret");
		key = authKey(port, "secret");
		for (String folder : new String[] { "Work", "Travel", "Family" }) {
			greenMail.getManagers().getImapHostManager().createMailbox(user, folder);
		}

		Session session = Session.getInstance(new Properties());
		for (int i = 1; i <= 2; i++) {
			MimeMessage text = message(session, "text " + i);
			text.setText("plain body " + i);
			user.deliver(text);
		}
		MimeMessage multi = message(session, "with attachment");
		MimeBodyPart body = new MimeBodyPart();
		body.setText("see the report");
		MimeBodyPart attach = new MimeBodyPart();
		attach.setContent(PDF, "application/pdf");
		attach.setFileName("report.pdf");
		multi.setContent(new MimeMultipart(body, attach));
		user.deliver(multi);
		// an attachment whose bytes are all ASCII, sent as base64
		MimeMessage notes = message(session, "with notes");
		MimeBodyPart rtf = new MimeBodyPart();
		rtf.setContent(RTF, "application/rtf");
		rtf.setFileName("notes.rtf");
		rtf.setHeader("Content-Transfer-Encoding", "base64");
		notes.setContent(new MimeMultipart(rtf));
		user.deliver(notes);
	}

	@AfterClass
	public static void stopMail() {
		greenMail.stop();
	}

	private static MimeMessage message(Session session, String subject) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress("sender@localhost"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("user@localhost"));
		message.setSubject(subject);
		return message;
	}

	private static String authKey(int port, String password) {
		return "<authkey><![CDATA[" + StringUtils.join(new String[] { "127.0.0.1", String.valueOf(port), "user", password }, KISAgent.SEPARATOR) + "]]></authkey>";
	}

	private static String[] keys(String offset, String limit) throws Exception {
		String res = call("kms_webmail_delta", "<offset>" + offset + "</offset><limit>" + limit + "</limit>" + key);
		return StringUtils.substringsBetween(res, "<key>", "</key>");
	}

	@Test
	public void connectAnswersTrueForGoodAccountFalseForWrongPassword() throws Exception {
		assertTrue(call("kms_webmail_connect", key).contains("<connect>true</connect>"));
		String wrong = authKey(greenMail.getImap().getPort(), "wrong");
		assertTrue(call("kms_webmail_connect", wrong).contains("<connect>false</connect>"));
	}

	@Test
	public void countGivesInboxMessagesAndNoResultForWrongPassword() throws Exception {
		assertTrue(call("kms_webmail_count", key).contains("<totalcount>4</totalcount>"));
		String res = call("kms_webmail_count", authKey(greenMail.getImap().getPort(), "wrong"));
		assertFalse(res, res.contains("kms_webmail_count"));
	}

	@Test
	public void countsAtOnceGetEachTheirOwnAnswer() throws Exception {
		String wrong = authKey(greenMail.getImap().getPort(), "wrong");
		ExecutorService clients = Executors.newFixedThreadPool(6);
		List<Future<String>> good = new ArrayList<>(), bad = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			good.add(clients.submit(() -> call("kms_webmail_count", key)));
			bad.add(clients.submit(() -> call("kms_webmail_count", wrong)));
		}
		for (int i = 0; i < 3; i++) {
			assertTrue(good.get(i).get().contains("<totalcount>4</totalcount>"));
			assertFalse(bad.get(i).get().contains("totalcount"));
		}
		clients.shutdown();
	}

	@Test
	public void deltaGivesOneItemPerMessage() throws Exception {
		String res = call("kms_webmail_delta", "<offset>0</offset><limit>10</limit>" + key);
		assertEquals(4, StringUtils.countMatches(res, "<ext>mail</ext>"));
		assertTrue(res.contains("<resultcount>4</resultcount>"));
	}

	@Test
	public void deltaClosesEachFolderOnceScanned() throws Exception {
		// a proxy in front of the IMAP server, counting the connections open at once
		AtomicInteger open = new AtomicInteger(), most = new AtomicInteger();
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						Socket client = proxy.accept();
						Socket server = new Socket("127.0.0.1", greenMail.getImap().getPort());
						most.accumulateAndGet(open.incrementAndGet(), Math::max);
						pass(client, server, open);
						pass(server, client, null);
					}
				} catch (IOException closed) {
				}
			}).start();
			String res = call("kms_webmail_delta", "<offset>0</offset><limit>10</limit>" + authKey(proxy.getLocalPort(), "secret"));
			assertTrue(res, res.contains("<resultcount>4</resultcount>"));
			assertTrue(most + " connections", most.get() <= 2);
		}
	}

	private static void pass(Socket from, Socket to, AtomicInteger open) {
		new Thread(() -> {
			try {
				IOUtils.copy(from.getInputStream(), to.getOutputStream());
			} catch (IOException e) {
			}
			if (open != null) open.decrementAndGet();
			IOUtils.closeQuietly(from, to);
		}).start();
	}

	@Test
	public void deltaAfterOffsetGivesExactlyLimitItems() throws Exception {
		String[] all = keys("0", "3");
		assertArrayEquals(new String[] { all[1] }, keys("1", "1"));
	}

	@Test
	public void filesSavesBodiesAndAttachments() throws Exception {
		File root = Files.createTempDirectory(AgentTestSupport.TEMP.toPath(), "mail").toFile();
		StringBuilder keyList = new StringBuilder();
		String[] all = keys("0", "4");
		for (int i = 0; i < 3; i++) {
			keyList.append("<key>").append(all[i]).append("</key>");
		}
		String res = call("kms_webmail_files", key + "<rootpath>" + root + "</rootpath><keylist>" + keyList + "</keylist>");
		String[] items = StringUtils.substringsBetween(res, "<item>", "</item>");
		assertEquals(3, items.length);
		assertEquals("sender@localhost", StringUtils.substringBetween(items[0], "<sender>", "</sender>"));
		assertEquals("text 1", StringUtils.substringBetween(items[0], "<title>", "</title>"));
		assertEquals("plain body 1", read(StringUtils.substringBetween(items[0], "<savefilename>", "</savefilename>")));
		assertEquals("with attachment", StringUtils.substringBetween(items[2], "<title>", "</title>"));
		assertEquals("see the report", read(StringUtils.substringBetween(StringUtils.substringAfter(items[2], "</attachedfiles>"), "<savefilename>", "</savefilename>")));
		String attach = StringUtils.substringBetween(items[2], "<attach>", "</attach>");
		assertEquals("report.pdf", StringUtils.substringBetween(attach, "<filename>", "</filename>"));
		assertArrayEquals(PDF, Files.readAllBytes(new File(StringUtils.substringBetween(attach, "<savefilename>", "</savefilename>")).toPath()));
		// the base64 attachment, in a call of its own
		res = call("kms_webmail_files", key + "<rootpath>" + root + "</rootpath><keylist><key>" + all[3] + "</key></keylist>");
		attach = StringUtils.substringBetween(res, "<attach>", "</attach>");
		assertEquals("notes.rtf", StringUtils.substringBetween(attach, "<filename>", "</filename>"));
		assertArrayEquals(RTF, Files.readAllBytes(new File(StringUtils.substringBetween(attach, "<savefilename>", "</savefilename>")).toPath()));
	}

	@Test(timeout = 20000)
	public void filesWithAnUnknownKeyAnswers() throws Exception {
		String keyList = "<key>" + keys("0", "1")[0] + "</key><key>99</key>";
		String res = call("kms_webmail_files", key + "<rootpath>" + AgentTestSupport.TEMP + "</rootpath><keylist>" + keyList + "</keylist>");
		assertFalse(res, res.contains("<item>"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
