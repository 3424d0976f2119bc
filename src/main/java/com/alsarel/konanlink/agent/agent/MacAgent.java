/*
 * Sets up macOS by writing the agent's folders, device key and server addresses into KMSProperty
 * storage, and reads the server addresses back when the server starts. init and initDev differ
 * only in the router address and web API address they store, so the choice of server is made at
 * setup time, not at launch. Both also create the sharedata folder under the data path, printing
 * the error if that fails.
 */
package com.alsarel.konanlink.agent.agent;

import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSProperty;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MacAgent extends Agent {
	@Override
	public void init() {
		String dataPathForAgent = getDataPath();
		File shareFolder = FileUtils.getFile(dataPathForAgent, "sharedata");
		try {
			FileUtils.forceMkdir(shareFolder);
		} catch (IOException e) {
			e.printStackTrace();	// no logger before startServer
		}
		
		// Creates the table under REG_HOME before the keyed writes; the four unkeyed settings pass
		// null as the key path.
		KMSProperty.createTable(REG_HOME);
		// Same folder that getDataPath returns on systems other than Windows.
		KMSProperty.writeString(REG_HOME, REGKEY_DATFOLDER, System.getProperty("user.home") + "/Library/Caches/KonanLink");
		KMSProperty.writeString(REG_HOME, REGKEY_BINFOLDER, "/Applications/KonanLink.app/Contents/Resources");
		KMSProperty.writeString(REG_HOME, REGKEY_DEVIDEKEY, KMSComm.getDeviceKey());
		KMSProperty.writeString(null, "FORCEUPDATE", "0");
		KMSProperty.writeString(null, "ROUTERIP", "router.service.example");
		KMSProperty.writeString(null, "ROUTERPORT", "50007");
		KMSProperty.writeString(null, "WASIP", "https://api.service.example/v1");
	}
	
	@Override
	public void initDev() {
		String dataPathForAgent = getDataPath();
		File shareFolder = FileUtils.getFile(dataPathForAgent, "sharedata");
		try {
			FileUtils.forceMkdir(shareFolder);
		} catch (IOException e) {
			e.printStackTrace();	// no logger before startServer
		}
		
		KMSProperty.createTable(REG_HOME);
		KMSProperty.writeString(REG_HOME, REGKEY_DATFOLDER, System.getProperty("user.home") + "/Library/Caches/KonanLink");
		KMSProperty.writeString(REG_HOME, REGKEY_BINFOLDER, "/Applications/KonanLink.app/Contents/Resources");
		KMSProperty.writeString(REG_HOME, REGKEY_DEVIDEKEY, KMSComm.getDeviceKey());
		KMSProperty.writeString(null, "FORCEUPDATE", "0");
		KMSProperty.writeString(null, "ROUTERIP", "203.0.113.10");
		KMSProperty.writeString(null, "ROUTERPORT", "50007");
		KMSProperty.writeString(null, "WASIP", "http://test.service.example/v1");
	}
	
	@Override
	public void initRouterInfo() {
		// read router info from stored properties
		ROUTER_IP = KMSProperty.readString(null, "ROUTERIP");
		// The port is read back through readDWord and narrowed to int.
		ROUTER_PORT = (int)KMSProperty.readDWord(null, "ROUTERPORT");
		WAS_IP = KMSProperty.readString(null, "WASIP");
		// logger is null unless startServer has already set it up, so calls made during init skip
		// this line.
		if (logger != null)
			logger.info(String.format("Router IP : %s, Router Port : %d, WAS IP: %s", ROUTER_IP, ROUTER_PORT, WAS_IP));
	}
}
