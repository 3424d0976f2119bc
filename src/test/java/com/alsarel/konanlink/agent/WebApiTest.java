package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static com.alsarel.konanlink.agent.AgentTestSupport.port;
import static com.alsarel.konanlink.agent.AgentTestSupport.webApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;
import com.alsarel.search.agent.server.KMSProperty;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Photo info and the web API calls, against the web API stand-in. */
public class WebApiTest {
	private static final String SEOUL_KO = "서울특별시 중구 세종대로 110";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exifInfo() throws Exception {
		webApi();
		String xml = call("kms_getexifinfo", "<path>" + new File("src/test/resources/gps.jpg").getAbsolutePath() + "</path>");
		assertTrue(xml, xml.contains("<address>" + SEOUL_KO + "</address><resolution>640x480</resolution>"));
		File plain = tmp.newFile("plain.jpg");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		xml = call("kms_getexifinfo", "<path>" + plain + "</path>");
		assertTrue(xml, xml.contains("<address></address><resolution>30x20</resolution>"));
		try {
			call("kms_getexifinfo", "<path>" + plain + ".gone</path>");
			fail();
		} catch (KMSException e) {
			assertEquals(4022, e.getErrCode());
		}
	}

	@Test
	public void addressInTheSetupLanguage() throws Exception {
		webApi();
		String xml = call("kms_getaddresstocoordinates", "<lat>37.57</lat><lon>126.98</lon>");
		assertTrue(xml, xml.contains("<address>" + SEOUL_KO + "</address>"));
		KMSProperty.writeString("HKCU\\Software\\KonanLink", "SetupLang", "en");
		try {
			xml = call("kms_getaddresstocoordinates", "<lat>35.2</lat><lon>129.1</lon>");
			assertTrue(xml, xml.contains("<address>1001 Jungang-daero, Yeonje-gu, Busan</address>"));
		} finally {
			KMSProperty.writeString("HKCU\\Software\\KonanLink", "SetupLang", "ko");
		}
	}

	@Test
	public void opcode667ReportsTheIndexingStatus() throws Exception {
		webApi();
		try (Socket socket = new Socket("127.0.0.1", port())) {
			KMSParamList paramList = new KMSParamList(new KMSComm(socket, false));
			paramList.enqueue(new KMSParam(paramList, "device-667"));
			paramList.remoteCall(667, false);
			assertEquals(667, paramList.getOpCode());
		}
		assertEquals("2", webApi().statuses.get("device-667"));
	}
}
