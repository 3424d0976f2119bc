package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsarel.search.agent.server.KMSProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import gdrive.DriveStandIn;

/** the Google Drive jobs against the Drive stand-in (stubs/gdrive/drive: 4 files, 1 trashed; pages of 3) */
public class GoogleDriveTest {
	private static final String AUTH = "<authkey><![CDATA[drive-token]]></authkey>";
	private static DriveStandIn drive;

	@BeforeClass
	public static void startDrive() throws Exception {
		AgentTestSupport.webApi();
		drive = new DriveStandIn(new File("stubs/gdrive/drive"), "drive-token", 3);
		KMSProperty.writeString(null, "GOOGLEDRIVEURL", "http://127.0.0.1:" + drive.start(0) + "/");
	}

	@AfterClass
	public static void stopDrive() {
		drive.stop();
	}

	@Test
	public void countAcrossPages() throws Exception {
		assertTrue(call("kms_googledrive_count", AUTH).contains("<totalcount>4</totalcount>"));
	}

	@Test
	public void deltaOffsetAndLimitAcrossPages() throws Exception {
		String res = call("kms_googledrive_delta", "<offset>2</offset><limit>2</limit>" + AUTH);
		assertTrue(res, res.contains("<resultcount>2</resultcount>"));
		assertEquals(2, res.split("<item>").length - 1);
		assertTrue(res, res.matches("(?s).*<ext>jpg</ext><key>photos/seoul.jpg</key>.*<ext>txt</ext><key>report.txt</key>.*"));
	}

	@Test
	public void filesDownloadsDocumentsAndDescribesPhotos() throws Exception {
		File root = Files.createTempDirectory(AgentTestSupport.TEMP.toPath(), "gdrive").toFile();
		String res = call("kms_googledrive_files", "<rootpath>" + root + "</rootpath><keylist><key>docs/plan.docx</key>"
				+ "<key>photos/seoul.jpg</key></keylist>" + AUTH);
		assertTrue(res, res.contains("<fileext>docx</fileext><filename>plan.docx</filename><filesize>45</filesize>"
				+ "<folderkey>docs</folderkey><folderpath>/My Drive/docs</folderpath>"));
		Matcher saved = Pattern.compile("<savefilename>([^<]+)</savefilename>").matcher(res);
		assertTrue(res, saved.find());
		assertEquals("Project plan: phase 1 design, phase 2 build.\n", Files.readString(new File(saved.group(1)).toPath()));
		assertFalse(res, saved.find());
		assertTrue(res, res.contains("<folderpath>/My Drive/photos</folderpath>"));
		assertTrue(res, res.contains("<imageinfo><address>서울특별시 중구 세종대로 110</address><coordinates>37.5665,126.978</coordinates>"
				+ "<resolution>4032x3024</resolution></imageinfo>"));
	}

	@Test
	public void filesKeepsAFileWithoutParents() throws Exception {
		String res = call("kms_googledrive_files", "<rootpath>" + AgentTestSupport.TEMP + "</rootpath><keylist><key>report.txt</key></keylist>" + AUTH);
		assertTrue(res, res.contains("<filename>report.txt</filename>") && res.contains("<folderpath>/</folderpath>"));
	}

	@Test
	public void badTokenAnswersWithNoResult() throws Exception {
		String res = call("kms_googledrive_count", "<authkey><![CDATA[stale-token]]></authkey>");
		assertFalse(res, res.contains("totalcount"));
		res = call("kms_googledrive_files", "<rootpath>" + AgentTestSupport.TEMP + "</rootpath><keylist><key>report.txt</key></keylist>"
				+ "<authkey><![CDATA[stale-token]]></authkey>");
		assertTrue(res, res.endsWith("<kms_response/>"));
	}
}
