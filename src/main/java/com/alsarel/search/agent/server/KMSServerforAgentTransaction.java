/*
 * Runs one agent connection on its own thread: run passes the accepted socket to the server's
 * runTransaction with false as its flag, then logs any failure through the singleton server's
 * logger when one is set.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;

import java.net.Socket;

public class KMSServerforAgentTransaction extends Thread {  
    
	private KMSServer m_pServer = null;
	private Socket m_tcpSocket = null;
	
	public KMSServerforAgentTransaction(KMSServer pServer, Socket tcpSocket) {
		m_pServer = pServer;
		m_tcpSocket = tcpSocket;
	}
	
    @Override
    public void run() {
		try {	
			m_pServer.runTransaction(m_tcpSocket, false);
        }
        catch(Exception e) {
        	if(KMSServer.getInstance().getLogger() != null) KMSServer.getInstance().getLogger().error(e.getMessage());
        }
        finally {
        	// The socket is closed here whether the transaction finished or threw, and a failing
        	// close is only logged.
        	if(m_tcpSocket != null) {
        		try {
        			m_tcpSocket.close();
        		}
        		catch(Exception e) {
        			if(KMSServer.getInstance().getLogger() != null) KMSServer.getInstance().getLogger().error(e.getMessage());
        		}
        	}
        }
    }
}
