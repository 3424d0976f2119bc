package com.alsarel.konanlink.agent.transaction;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsarel.konanlink.agent.AgentTestSupport;
import com.alsarel.search.agent.server.KMSProperty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dropbox.DropboxStandIn;

/** kms_dropbox_* against the Dropbox stand-in serving stubs/dropbox/box */
public class DropboxTransactionTest {
	private static final File BOX = new File("stubs/dropbox/box");
	private static final String AUTH = "<authkey><![CDATA[token-1]]></authkey>";
	private static DropboxStandIn standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		File keyStore = DropboxStandIn.keyStore(new File("target/dropbox-standin.p12"));
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", DropboxStandIn.PASSWORD);
		AgentTestSupport.webApi();
		standIn = new DropboxStandIn(BOX, "token-1");
		KMSProperty.writeString(null, "DROPBOXHOST", "localhost:" + standIn.start(0, keyStore));
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	@Test
	public void countsFilesOfAllFolders() throws Exception {
		assertTrue(call("kms_dropbox_count", AUTH).contains("<totalcount>4</totalcount>"));
	}

	@Test
	public void deltaPagesByOffsetAndLimit() throws Exception {
		String response = call("kms_dropbox_delta", "<offset>1</offset><limit>2</limit>" + AUTH);
		assertTrue(response, response.contains("<kms_dropbox_delta>" + deltaItem("/docs/plan.txt", "txt")
				+ deltaItem("/photos/seoul.jpg", "jpg") + "<resultcount>2</resultcount></kms_dropbox_delta>"));
	}

	@Test
	public void filesDownloadsDocumentsAndLocatesPhotos() throws Exception {
		File root = Files.createTempDirectory(AgentTestSupport.TEMP.toPath(), "dropbox").toFile();
		String response = call("kms_dropbox_files", AUTH + "<rootpath>" + root + "</rootpath>"
				+ "<keylist><key>/docs/plan.txt</key><key>/photos/seoul.jpg</key></keylist>");
		assertTrue(response, response.contains("<fileext>txt</fileext><filename>plan.txt</filename><filesize>28</filesize>"
				+ "<folderkey>/docs</folderkey><folderpath>/docs</folderpath><imageinfo/><key>/docs/plan.txt</key>"));
		assertTrue(response, response.contains("<filename>seoul.jpg</filename><filesize>18</filesize><folderkey>/photos</folderkey>"
				+ "<folderpath>/photos</folderpath><imageinfo><address>서울특별시 중구 세종대로 110</address>"
				+ "<coordinates>37.5665,126.978</coordinates>"));
		Matcher saved = Pattern.compile("<savefilename>(.*?)</savefilename>").matcher(response);
		assertTrue(saved.find());
		assertEquals("Plan for the spring launch.\n", FileUtils.readFileToString(new File(saved.group(1)), StandardCharsets.UTF_8));
	}

	@Test
	public void badTokenAnswersWithNoResult() throws Exception {
		String response = call("kms_dropbox_count", "<authkey><![CDATA[wrong]]></authkey>");
		assertTrue(response, response.endsWith("<kms_response/>"));
	}

	private static String deltaItem(String path, String ext) {
		long time = new File(BOX, path).lastModified() / 1000;
		return "<item><accesstime>" + time + "</accesstime><ext>" + ext + "</ext><key>" + path + "</key><modifytime>" + time
				+ "</modifytime></item>";
	}
}
