/*
 * Keeps this program reachable through a relay. It asks the router, through
 * `KMSServer.getRelayServer`, for a relay address, opens a TCP socket to it, registers, then
 * serves transactions on that socket until stopped. Any failure closes the socket, waits 10
 * seconds and starts over with a new router lookup. `startRouterService` must set the router
 * address, key and service type before the thread is started. `stopService` ends the thread from
 * elsewhere by clearing `m_bRelayLoop` and closing the socket.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;

import java.io.IOException;
import java.net.Socket;

public class KMSRelayServer extends Thread 
{
	/**
	 * Volatile because other threads set or read these. The loop flag is cleared by `stopService`.
	 * `m_bReadyRelayService` is true only between a successful registration and the next failure.
	 * `m_bDoneRelay` becomes true once `run` has returned its socket.
	 */
	public volatile boolean  m_bRelayLoop = true;
	public volatile boolean  m_bReadyRelayService = false;
	public volatile boolean  m_bDoneRelay = false;

	private KMSServer 		m_pServer = null;
	private	
	String m_strKey = "";
	private String m_strRelayServerIP = "";
	private int m_nRelayServerPort = 0;
	private int m_nRelayServerTerminalPort = 0;
	private String m_strServiceType = "";
	private String m_strRouterServerIP = "";
	private int m_nRouterServerPort = 0;
	private Socket m_tcpSocket = null;		// TCP Socket Handle

	public String getRelayServerIP() {return m_strRelayServerIP;}
	public void setRelayServerIP(String relayServerIP) {m_strRelayServerIP = relayServerIP;}
	public int getRelayServerPort() {return m_nRelayServerPort;}
	public int getRelayServerTerminalPort() {return m_nRelayServerTerminalPort;}
	public void setRelayServerPort(int relayServerPort) {m_nRelayServerPort = relayServerPort;}
	public String getDeviceKey() {return m_strKey;}
	public void setDeviceKey(String deviceKey) {m_strKey = deviceKey;}

	public KMSRelayServer(KMSServer pServer)
	{
		m_pServer = pServer;
	}

	/**
	 * Closing the socket makes a blocked `runTransaction` fail, so the inner loop leaves through
	 * its catch, and the outer loop then sees the cleared flag.
	 */
	public void stopService() throws IOException, InterruptedException
	{
		m_bRelayLoop = false;
		if( null == m_tcpSocket || m_tcpSocket.isClosed() ) return;	// not connected, or waiting to connect again
		m_tcpSocket.setSoLinger( false, 0);
		m_tcpSocket.setSoTimeout( 1000 );
		m_tcpSocket.close();
	}

	/**
	 * Only stores the router settings and does not start the thread.
	 */
	public void startRouterService(String routerServerIP, int nRouterServerPort, String strDeviceKey, String strServiceType)
	{
		m_strRouterServerIP	= routerServerIP;
		m_nRouterServerPort	= nRouterServerPort;
		m_strServiceType		= strServiceType;
		m_strKey				= strDeviceKey;
	}

	@Override public void run()
	{		
		while( m_bRelayLoop )		// keeps reconnecting until stopService clears m_bRelayLoop
		{
			m_bReadyRelayService = false;
			try 
			{
				m_strRelayServerIP = "";
				m_nRelayServerPort = 0;

				// One-element arrays serve as out parameters that `getRelayServer` fills in.
				String[] pRelayServer = new String[1];
				int nRelayServerPort[] = new int[1];
				int nTerminalPort[] = new int[1];
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("routerserverip:"+m_strRouterServerIP);
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("routerport:"+m_nRouterServerPort);
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("key:"+m_strKey);
				m_pServer.getRelayServer(m_strRouterServerIP, m_nRouterServerPort, m_strKey, pRelayServer, nRelayServerPort, nTerminalPort);

				m_strRelayServerIP = pRelayServer[0];
				m_nRelayServerPort = nRelayServerPort[0];
				m_nRelayServerTerminalPort = nTerminalPort[0];

				System.out.println(m_strRelayServerIP);
				System.out.println(m_nRelayServerPort);

				m_tcpSocket = new Socket(m_strRelayServerIP, m_nRelayServerPort);
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("Ready for the Relay Service................");
			} 
			catch( Exception e ) 
			{
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().error("Alert the connection time out. Will Retry to connect after 10 sec." );
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().error(e.toString());

				try 
				{
					// Closing an already closed socket has no effect, so the socket from an
					// earlier round can be closed again here.
					if( null != m_tcpSocket ) m_tcpSocket.close();
					Thread.sleep(10*1000);
				}			
				catch ( Exception t )
				{
					if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().error(t.toString());
					// will do nothing 
				}

				continue;
			}
	
			try
			{
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("RegistToRelayServer start");
				m_pServer.registerToRelayServer( m_tcpSocket, m_strKey, m_strServiceType);
				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("RegistToRelayServer end");
				// Set only after registration returns, so other threads see readiness only once
				// the relay knows this key.
				m_bReadyRelayService = true;

				// Each call serves one exchange on the socket. The loop ends on an exception, or
				// when the flag is cleared between calls.
				while( m_bRelayLoop )
				{
					m_pServer.runTransaction(m_tcpSocket, true);
				}
			} 
			catch (Exception e) 
			{
				System.out.println("runTransaction exception");

				try 
				{
					if( null != m_tcpSocket ) m_tcpSocket.close();
				} 
				catch ( Exception t ) 
				{
					if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().error(t.toString());
					// will do nothing 
				}

				if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().error(e.toString());

				// as after a failed connect, wait before the next try: no tight loop on the router and relay
				try { if( m_bRelayLoop ) Thread.sleep(10*1000); } catch ( InterruptedException t ) {}
			}
		}

		// a socket connected while stopService ran is closed here
		try { if( null != m_tcpSocket ) m_tcpSocket.close(); } catch ( IOException e ) {}
		// Signals to other threads that the relay loop has fully stopped.
		m_bDoneRelay = true;
		if( KMSServer.getInstance().getLogger() != null ) KMSServer.getInstance().getLogger().info("m_recvLoopRelay end");
	}

}
