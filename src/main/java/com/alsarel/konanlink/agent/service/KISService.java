/*
 * Wraps the shared KMSServer in a single, lazily created instance. A start call records the
 * temporary directory, registers transaction classes through init, and then starts the agent
 * service; the longer form also starts the router and indexing status check services. stopService
 * passes shutdown to KMSServer, and updateWasIndexingStatus reports a fixed status for a device
 * key.
 */
package com.alsarel.konanlink.agent.service;

import com.alsarel.konanlink.agent.api.manager.DeviceApiManager;
import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.annotation.TransactionConfig;
import com.alsarel.search.agent.server.KMSComm;

import java.io.IOException;

import org.apache.log4j.Logger;

@TransactionConfig(packageName = "com.alsarel.konanlink.agent.transaction") // default package for transaction classes
public class KISService {

	private static KISService uniqueKISService;
	
	private String tempPath = null;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized KISService getInstance() {
		if (uniqueKISService == null) {
			uniqueKISService = new KISService();
		}
		return uniqueKISService;
	}
	
	public void startService(int servicePort, String routerServer, int routerPort, String tempDirectory, Logger logger) {
		tempPath = tempDirectory;
		// Transactions are registered before any service is started.
		init();
		
		KMSServer.getInstance().startAgentService(servicePort , tempPath, logger);
		KMSServer.getInstance().startRouterService(routerServer, routerPort, KMSComm.getDeviceKey(), "pc");
		KMSServer.getInstance().startIndexingStatusCheckService();
	}
	
	public void startService(int servicePort, String tempDirectory, Logger logger) {
		tempPath = tempDirectory;
		init();
		
		KMSServer.getInstance().startAgentService(servicePort , tempPath, logger);
	}
	
	
	public void stopService() throws IOException, InterruptedException {
		KMSServer.getInstance().stopService();
	}

	public void init() {
		KMSServer kmsServer = KMSServer.getInstance();
		kmsServer.initTransaction(this.getClass());
	}
	
	public String updateWasIndexingStatus(String deviceKey)
	{
		DeviceApiManager deviceApiManager = new DeviceApiManager();
		// status code reported to the device API
		deviceApiManager.reqUpdateStatus(deviceKey,2);

		// The result is always an empty string; only the API call has an effect.
		return "";
	}
	
}
