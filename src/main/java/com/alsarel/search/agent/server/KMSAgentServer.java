package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class KMSAgentServer extends Thread {
	public boolean isReadyAgentService = false;
	public boolean m_bAgentLoop = true; 
	public boolean m_bDoneAgent = false;
	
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
		if(m_listenServerSocket!=null) m_listenServerSocket.close();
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
			}catch(IOException e){
				if(KMSServer.getInstance().getLogger()!=null) KMSServer.getInstance().getLogger().error(e.getMessage());
				break;				
			}
		}	
		
		m_bDoneAgent = true;
	
		if(KMSServer.getInstance().getLogger()!=null) KMSServer.getInstance().getLogger().info("m_acceptAgent end");
	}	
}
