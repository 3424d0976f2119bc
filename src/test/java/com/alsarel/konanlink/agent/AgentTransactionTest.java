package com.alsarel.konanlink.agent;

import static com.alsarel.konanlink.agent.AgentTestSupport.call;
import static com.alsarel.konanlink.agent.AgentTestSupport.port;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSComm;

import org.junit.Test;

public class AgentTransactionTest {

	@Test
	public void pingAndPingEx() throws Exception {
		assertTrue(KMSClient.ping("127.0.0.1", port(), 1000));
		assertTrue(KMSClient.pingEx("127.0.0.1", port(), KMSComm.getDeviceKey(), 1000));
		assertFalse(KMSClient.pingEx("127.0.0.1", port(), "another-key", 1000));
	}

	@Test
	public void wrongTransactionNameGives4010() throws Exception {
		try {
			call("kms_nosuchtransaction", "");
			fail();
		} catch (KMSException e) {
			assertEquals(4010, e.getErrCode());
		}
	}
}
