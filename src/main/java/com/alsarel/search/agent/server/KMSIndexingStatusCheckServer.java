/*
 * Polls the server on a background thread. It calls checkIndexingStatus once at start, sends a
 * ping on every 60th one-second tick, and rechecks indexing status every 1200 ticks, resetting the
 * counter. stopService clears the loop flag and waits, in one-second steps, for run() to set
 * m_bDonePolling.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.exception.KMSException;

public class KMSIndexingStatusCheckServer extends Thread {

	public volatile boolean m_bPollingLoop 	= true;
	public volatile boolean m_bDonePolling = false;
	
	private KMSServer	m_pServer = null;	
	
	public KMSIndexingStatusCheckServer(KMSServer pServer)
	{
		m_pServer = pServer;
	}
	
	public void stopService() throws InterruptedException
	{
		m_bPollingLoop = false;
		
		while(!m_bDonePolling) {
			Thread.sleep(1000);
		}	
	}
	
	public void run()
	{	
		int nIndex = 0;
		
		m_pServer.checkIndexingStatus();
		
		while(m_bPollingLoop){
			// 60초마다 ping 전송
			if (nIndex % 60 == 0) {
				try{
					m_pServer.requestToKISByCall("<kms_response><kms_ping/></kms_response>");
				}catch (KMSException e){
					System.err.print(e.getErrMessage());
				}
			}

			nIndex++;
			// 20분 * 60 sec
			if (nIndex % 1200 == 0) {
				m_pServer.checkIndexingStatus();
				// After the reset nIndex is 0, so the next pass also sends a ping.
				nIndex = 0;
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				if(m_pServer.getLogger()!=null) m_pServer.getLogger().debug(e.toString());
			}
		}
		
		m_bDonePolling = true;
	}	
}
