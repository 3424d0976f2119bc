/*
 * Runs the given KMSServer's indexing-status check once on its own thread when started.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;

public class KMSServerRefresh extends Thread{
	
	private KMSServer kmsserver				   = null;
	
	public KMSServerRefresh(KMSServer kmsserver) {
		this.kmsserver= kmsserver;
	};
	
	@Override public void run() 
	{
		// A null server passed to the constructor throws NullPointerException here, inside the new
		// thread.
		this.kmsserver.checkIndexingStatus();
	};

}
