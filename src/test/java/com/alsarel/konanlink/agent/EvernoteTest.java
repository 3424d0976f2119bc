package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsarel.search.agent.server.KMSProperty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import evernote.NoteStoreStandIn;

/** kms_evernote_* through the agent, against the NoteStore stand-in serving stubs/evernote/notes */
public class EvernoteTest {
	private static final String AUTH = "<authkey><![CDATA[S=s1:U=1:E=token]]></authkey>";

	@BeforeClass
	public static void startNoteStore() throws Exception {
		AgentTestSupport.port();
		int port = new NoteStoreStandIn(new File("stubs/evernote/notes"), "S=s1:U=1:E=token").start(0);
		KMSProperty.writeString(null, "EVERNOTEURL", "http://127.0.0.1:" + port + "/shard/s1/notestore");
	}

	@Test
	public void countsNotesOfAllNotebooks() throws Exception {
		assertTrue(call("kms_evernote_count", AUTH).contains("<totalcount>3</totalcount>"));
	}

	@Test
	public void deltaPagesNotesByOffsetAndLimit() throws Exception {
		String res = call("kms_evernote_delta", "<offset>1</offset><limit>1</limit>" + AUTH);
		assertTrue(res, res.contains("<resultcount>1</resultcount>"));
		assertTrue(res, res.contains("<key>meeting</key>"));
		assertTrue(res, res.contains("<modifytime>1704765600</modifytime>"));
		assertTrue(res, res.contains("<ext>note</ext>"));
		assertFalse(res, res.contains("<key>seoul</key>") || res.contains("<key>todo</key>"));
	}

	@Test
	public void filesSavesContentAndActiveResources() throws Exception {
		AgentTestSupport.webApi();
		File root = Files.createTempDirectory(AgentTestSupport.TEMP.toPath(), "evernote").toFile();
		String res = call("kms_evernote_files", "<rootpath>" + root.getAbsolutePath() + "</rootpath><keylist><key>seoul</key></keylist>" + AUTH);
		assertTrue(res, res.contains("<title>서울 여행</title>") && res.contains("<folderpath>Travel</folderpath>"));
		assertTrue(res, res.contains("<createtime>1709283600</createtime>"));
		assertTrue(read(res, "<savefilename>([^<]*\\.html)</savefilename>").contains("광화문 앞에서"));
		assertTrue(res, res.contains("<resolution>3x2</resolution>"));
		assertTrue(res, res.contains("<coordinates>37.566500, 126.978000</coordinates>"));
		assertTrue(res, res.contains("<address>서울특별시 중구 세종대로 110</address>"));
		assertFalse(res, res.contains("old.txt"));
		assertEquals("Day 1: Gyeongbokgung, Day 2: Namsan\n", read(res, "<filename>plan.txt</filename>.*?<savefilename>(.*?)</savefilename>"));
		// a location west of Greenwich is a location too
		String skyline = StringUtils.substringBetween(res, "<filename>skyline.png</filename>", "</attach>");
		assertTrue(skyline, skyline.contains("<coordinates>40.712800, -74.006000</coordinates>") && skyline.contains("<address>"));
	}

	@Test
	public void filesSavesEachResourceToAFileOfItsOwn() throws Exception {
		AgentTestSupport.webApi();
		File root = Files.createTempDirectory(AgentTestSupport.TEMP.toPath(), "evernote").toFile();
		// the note ten times over, so that some of its resources are written within one millisecond
		String keys = StringUtils.repeat("<key>seoul</key>", 10);
		String res = call("kms_evernote_files", "<rootpath>" + root.getAbsolutePath() + "</rootpath><keylist>" + keys + "</keylist>" + AUTH);
		String[] attaches = StringUtils.substringsBetween(res, "<attach>", "</attach>");
		assertEquals(30, attaches.length);
		for (String attach : attaches) {
			File saved = new File(StringUtils.substringBetween(attach, "<savefilename>", "</savefilename>"));
			File source = new File("stubs/evernote/notes/Travel/seoul", StringUtils.substringBetween(attach, "<filename>", "</filename>"));
			assertTrue(attach, FileUtils.contentEquals(source, saved));
		}
	}

	@Test
	public void wrongTokenGivesNoResult() throws Exception {
		String wrong = "<authkey><![CDATA[S=s1:U=1:E=other]]></authkey>";
		call("kms_evernote_count", AUTH);
		call("kms_evernote_delta", "<offset>0</offset><limit>5</limit>" + AUTH);
		assertTrue(call("kms_evernote_count", wrong).endsWith("<kms_response/>"));
		assertTrue(call("kms_evernote_delta", "<offset>0</offset><limit>5</limit>" + wrong).endsWith("<kms_response/>"));
		String files = "<rootpath>" + AgentTestSupport.TEMP + "</rootpath><keylist><key>seoul</key></keylist>";
		assertTrue(call("kms_evernote_files", files + wrong).endsWith("<kms_response/>"));
	}

	/** the saved file the response names by the pattern's group */
	private static String read(String xml, String pattern) throws Exception {
		Matcher m = Pattern.compile(pattern).matcher(xml);
		assertTrue(xml, m.find());
		return FileUtils.readFileToString(new File(m.group(1)), StandardCharsets.UTF_8);
	}
}
