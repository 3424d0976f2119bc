package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static com.alsarel.konanlink.agent.AgentTestSupport.port;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsarel.konanlink.agent.agent.MacAgent;
import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentTransactionTest {
	private static final String INDEXERS = "HKCU\\Software\\KonanLink\\KIS\\Indexers";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void assertError(int code, String transaction, String request) throws Exception {
		try {
			new KMSClient("127.0.0.1", port()).callTransaction(transaction, request, false);
			fail();
		} catch (KMSException e) {
			assertEquals(code, e.getErrCode());
		}
	}

	@Test
	public void pingAndPingEx() throws Exception {
		assertTrue(KMSClient.ping("127.0.0.1", port(), 1000));
		assertTrue(KMSClient.pingEx("127.0.0.1", port(), KMSComm.getDeviceKey(), 1000));
		assertFalse(KMSClient.pingEx("127.0.0.1", port(), "another-key", 1000));
	}

	@Test
	public void errorsReachTheClient() throws Exception {
		assertError(4010, "kms_nosuchtransaction", AgentTestSupport.request("kms_nosuchtransaction", ""));
		assertError(622, "kms_getfileinfo", "<kms_request><hostdevicekey>another-key</hostdevicekey><kms_getfileinfo><filepath>/</filepath></kms_getfileinfo></kms_request>");
	}

	@Test
	public void directoryInfo() throws Exception {
		assertTrue(call("kms_getdirectoryinfo", "<directorypath></directorypath>").contains("<path>/</path>"));
		tmp.newFile("a.txt");
		tmp.newFolder("sub");
		String xml = call("kms_getdirectoryinfo", "<directorypath>" + tmp.getRoot() + "</directorypath>");
		assertTrue(xml, xml.contains("<ext>txt</ext><length>0</length><modifiedtime>" + new File(tmp.getRoot(), "a.txt").lastModified()));
		assertTrue(xml, xml.contains("<name>sub</name><path>" + tmp.getRoot() + "/sub</path><type>D</type>"));
	}

	@Test
	public void fileInfo() throws Exception {
		File file = tmp.newFile("doc.pdf");
		FileUtils.writeStringToFile(file, "12345", StandardCharsets.UTF_8);
		String xml = call("kms_getfileinfo", "<filepath>" + file + "</filepath>");
		assertTrue(xml, xml.contains("<ext>pdf</ext><length>5</length><modifiedtime>" + file.lastModified() + "</modifiedtime>"));
		assertError(4026, "kms_getfileinfo", AgentTestSupport.request("kms_getfileinfo", "<filepath>" + file + ".gone</filepath>"));
	}

	@Test
	public void entryCountAndIndexingInfoReadTheIndexers() throws Exception {
		port();
		KMSProperty.writeDWord(INDEXERS, "IndexerCount", 1);
		String indexer = INDEXERS + "\\Indexer0";
		KMSProperty.writeString(indexer, "devicekey", "dev-1");
		KMSProperty.writeString(indexer, "target", "googledrive");
		KMSProperty.writeString(indexer, "indexing", "indexing");
		KMSProperty.writeDWord(indexer, "status", 1);
		KMSProperty.writeDWord(indexer, "entrycount", 5);
		assertTrue(call("kms_getentrycount", "<target>googledrive</target><devicekey>DEV-1</devicekey>").contains(">5<"));
		assertTrue(call("kms_getentrycount", "<target>googledrive</target><devicekey>dev-2</devicekey>").contains(">-1<"));
		String xml = call("kms_reportindexinginfo", "");
		assertTrue(xml, xml.contains("<devicekey>dev-1</devicekey><entrycount>5</entrycount>"));
		assertTrue(xml, xml.contains("<status>indexing</status><target>googledrive</target>"));
	}

	@Test
	public void deleteSubKeyRemovesTheValuesUnderItOnly() throws Exception {
		port();
		KMSProperty.writeString(INDEXERS + "\\Indexer8", "devicekey", "dev-8");
		KMSProperty.writeString(INDEXERS + "\\Indexer80", "devicekey", "dev-80");
		KMSProperty.deleteSubKey(INDEXERS + "\\Indexer8");
		assertNull(KMSProperty.readString(INDEXERS + "\\Indexer8", "devicekey"));
		assertEquals("dev-80", KMSProperty.readString(INDEXERS + "\\Indexer80", "devicekey"));
	}

	@Test
	public void selftestSendsEachTransactionOfTheFile() throws Exception {
		File file = tmp.newFile("data.txt");
		FileUtils.writeStringToFile(file, "hello", StandardCharsets.UTF_8);
		File xml = tmp.newFile("test.xml");
		FileUtils.writeStringToFile(xml, "<test><hostdevicekey>" + KMSComm.getDeviceKey() + "</hostdevicekey>"
				+ "<kms_getfileinfo trtype=\"normal\"><filepath>" + file + "</filepath></kms_getfileinfo>"
				+ "<kms_download_original trtype=\"download\"><filepath>" + file + "</filepath></kms_download_original></test>", StandardCharsets.UTF_8);
		File dat = tmp.newFolder("dat");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new MacAgent().test("127.0.0.1", port(), xml.getPath(), dat.getPath(), "");
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("<length>5</length>"));
		File[] downloaded = dat.listFiles();
		assertEquals(1, downloaded.length);
		assertEquals("hello", new String(Files.readAllBytes(downloaded[0].toPath()), StandardCharsets.UTF_8));
		assertTrue(text, text.contains("response:" + downloaded[0].getCanonicalPath()));
	}
}
