/*
 * Accepts agent TCP connections on a background thread and passes each one to its own
 * KMSServerforAgentTransaction thread. startAgentService must bind the listener before start() is
 * called, because run() uses it without a null check. stopService clears the loop flag and closes
 * the sockets. It then polls every second until run() sets m_bDoneAgent, which is the handshake
 * between the two threads.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;

public class KMSAgentServer extends Thread {
	public volatile boolean isReadyAgentService = false;
	public volatile boolean m_bAgentLoop = true; 
	public volatile boolean m_bDoneAgent = false;
	
	private KMSServer m_pServer = null;
	private ServerSocket m_listenServerSocket = null; 
	private Socket m_socket = null; 	
	
	
	public KMSAgentServer(KMSServer pServer)
	{
		m_pServer = pServer;
	}
	
	public void stopService() throws IOException, InterruptedException
	{
		m_bAgentLoop = false;		
		// Closing the listener makes a blocked accept() throw, so run() can leave its loop instead
		// of waiting for another connection.
		if(m_listenServerSocket!=null) m_listenServerSocket.close();
		// Only the most recently accepted socket is held here.
		if(m_socket!=null) m_socket.close();
		
		while(!m_bDoneAgent) {
			Thread.sleep(1000);
		}
		
	}
	
	public void startAgentService( int nServicePort)
	{
		try{
			m_listenServerSocket = new ServerSocket(nServicePort);
		}catch(IOException e) {
			if(KMSServer.getInstance().getLogger()!=null) KMSServer.getInstance().getLogger().error(e.getMessage());
			// the caller retries the start; no listener, so the service is not ready and has nothing to stop
			m_bDoneAgent = true;
			throw new UncheckedIOException(e);
		}
		isReadyAgentService = true;
	}
	
	public void run()
	{	
		if(KMSServer.getInstance().getLogger()!=null) KMSServer.getInstance().getLogger().info("Ready for the Agent Service................");
		
		while(m_bAgentLoop){
			try
			{
				m_socket = m_listenServerSocket.accept();					
				KMSServerforAgentTransaction agentTransaction = new KMSServerforAgentTransaction(m_pServer, m_socket);	
				agentTransaction.start();
			}catch(Exception e){
				if(KMSServer.getInstance().getLogger()!=null) KMSServer.getInstance().getLogger().error(e.getMessage());
				// Any failure ends the accept loop for good, including the one stopService causes
				// by closing the listener.
				break;				
			}
		}	
		
		m_bDoneAgent = true;
	
		if(KMSServer.getInstance().getLogger()!=null) KMSServer.getInstance().getLogger().info("m_acceptAgent end");
	}	
}
