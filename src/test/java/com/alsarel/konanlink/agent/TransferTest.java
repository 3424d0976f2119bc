package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static com.alsarel.konanlink.agent.AgentTestSupport.kis;
import static com.alsarel.konanlink.agent.AgentTestSupport.port;
import static com.alsarel.konanlink.agent.AgentTestSupport.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.exception.KMSException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Downloads, uploads and the calls handed to KIS, against the KIS stand-in. */
public class TransferTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File download(String transaction, String body, String saveAs) throws Exception {
		return new File(new KMSClient("127.0.0.1", port()).downloadFile(transaction, request(transaction, body), tmp.getRoot().getPath(), saveAs, null, false));
	}

	/** the last request KIS received that holds the text (the status check also pings KIS now and then) */
	private static String received(String text) throws Exception {
		String found = null;
		for (String request : kis().received) {
			if (request.contains(text)) found = request;
		}
		return found;
	}

	private void assertDownloadError(int code, String transaction, String body) throws Exception {
		try {
			download(transaction, body, "x");
			fail();
		} catch (KMSException e) {
			assertEquals(code, e.getErrCode());
		}
	}

	@Test
	public void downloadOriginal() throws Exception {
		File plain = tmp.newFile("plain.bin");
		FileUtils.writeStringToFile(plain, "plain content", StandardCharsets.UTF_8);
		assertEquals("plain content", FileUtils.readFileToString(download("kms_download_original", "<filepath>" + plain + "</filepath>", "p1"), StandardCharsets.UTF_8));
		assertTrue(plain.exists());
		assertDownloadError(4022, "kms_download_original", "<filepath>" + plain + ".gone</filepath>");

		kis();
		FileUtils.writeStringToFile(new File("target/kis-data/mail-7.txt"), "the mail body", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File("target/kis-data/report.pdf"), "%PDF attached", StandardCharsets.UTF_8);
		String[] before = AgentTestSupport.TEMP.list();
		assertEquals("the mail body", FileUtils.readFileToString(download("kms_download_original",
				"<filepath>mail-7.txt</filepath><type>mail</type><target>imap</target><devicekey>dev-1</devicekey>", "m1"), StandardCharsets.UTF_8));
		assertTrue(received("<kms_getmailbody><target>imap</target><devicekey>dev-1</devicekey><url>mail-7.txt</url>") != null);
		assertEquals(Arrays.asList(before), Arrays.asList(AgentTestSupport.TEMP.list()));
		assertEquals("%PDF attached", FileUtils.readFileToString(download("kms_download_original",
				"<filepath>report.pdf</filepath><type>attach</type><target>imap</target><devicekey>dev-1</devicekey>", "a1"), StandardCharsets.UTF_8));
		assertTrue(received("<kms_getattachedfile><target>imap</target><devicekey>dev-1</devicekey><url>report.pdf</url>") != null);
	}

	@Test
	public void downloadThumbnailScalesAndResumes() throws Exception {
		for (String format : new String[] {"png", "jpg"}) {
			File image = tmp.newFile("photo." + format);
			ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), format, image);
			String body = "<filepath>" + image + "</filepath><width>10</width><height>5</height>";
			File thumbnail = download("kms_download_thumbnail", body + "<offset>0</offset>", "t-" + format);
			BufferedImage scaled = ImageIO.read(thumbnail);
			assertEquals(10, scaled.getWidth());
			assertEquals(5, scaled.getHeight());

			byte[] whole = Files.readAllBytes(thumbnail.toPath());
			File part = new File(tmp.getRoot(), "r-" + format);
			Files.write(part.toPath(), Arrays.copyOf(whole, whole.length / 2));
			download("kms_download_thumbnail", body + "<offset>" + whole.length / 2 + "</offset>", part.getName());
			assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
		}
		assertDownloadError(4027, "kms_download_thumbnail", "<filepath>/no/such.png</filepath><width>10</width><height>5</height>");
		File text = tmp.newFile("not-an-image.png");
		FileUtils.writeStringToFile(text, "text", StandardCharsets.UTF_8);
		assertDownloadError(4013, "kms_download_thumbnail", "<filepath>" + text + "</filepath><width>10</width><height>5</height>");
	}

	@Test
	public void uploadMobileMetadataReachesKis() throws Exception {
		kis();
		File upload = tmp.newFile("IMG_0001.jpg");
		FileUtils.writeStringToFile(upload, "uploaded bytes", StandardCharsets.UTF_8);
		String answer = new KMSClient("127.0.0.1", port()).uploadFile("kms_setmobilemetadata", request("kms_setmobilemetadata",
				"<target>mobile</target><devicekey>phone-1</devicekey><filename>IMG_0001.jpg</filename><timestamp>1700000000</timestamp>"),
				tmp.getRoot().getPath(), upload.getName(), null, 1, false);
		assertEquals("<kms_response><kms_setmobilemetadata><status>ok</status></kms_setmobilemetadata></kms_response>", answer);
		String received = received("<kms_request><kms_setmobilemetadata>");
		String path = received.replaceAll(".*<filepath>([^<]*)</filepath>.*", "$1");
		assertTrue(path, path.startsWith(AgentTestSupport.TEMP.getPath()));
		assertEquals("uploaded bytes", FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8));
	}

	@Test
	public void callsHandedToKis() throws Exception {
		kis();
		String search = request("kms_search", "<keyword>report</keyword>");
		assertEquals("<kms_response><kms_search><status>ok</status></kms_search></kms_response>", call("kms_search", "<keyword>report</keyword>"));
		assertEquals(search, received("<keyword>report</keyword>"));
		AgentTestSupport.stopKis();
		try {
			call("kms_getindexingstatus", "");
			fail();
		} catch (KMSException e) {
			assertEquals(1014, e.getErrCode());
		} finally {
			kis();
		}
		assertFalse(kis().received.contains(request("kms_getindexingstatus", "")));
	}
}
