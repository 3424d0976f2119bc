/*
 * Sets up Windows by refreshing only the stored device key, while router settings come from a
 * ServerInfo.xml file one level above the binary folder. initDev behaves the same as init.
 */
package com.alsarel.konanlink.agent.agent;

import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.utils.KMSUtil;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class WindowsAgent extends Agent {
	@Override
	public void init() {
		String newdevicekey = KMSComm.getDeviceKey();
		String olddevicekey = KMSProperty.readString(REG_HOME, REGKEY_DEVIDEKEY);
		
		// Skips the write when the stored key already matches the current one.
		if (newdevicekey.equals(olddevicekey)) return;
		
		KMSProperty.writeString(REG_HOME, REGKEY_DEVIDEKEY, newdevicekey);
		if (logger != null) logger.info(String.format("set devicekey: %s", newdevicekey));
	}
	
	@Override
	public void initDev() {
		init();
	}
	
	@Override
	public void initRouterInfo() {
		// read router info from ServerInfo.xml
		String dataFilePath = KMSUtil.combine(getBinPath(), "..\\ServerInfo.xml");
		System.out.printf("serverinfo:"+dataFilePath+"\n");

		File f = new File(dataFilePath);
		// When the file is missing or cannot be unmarshalled, the defaults in Agent stay in place.
		if(f.exists()){
	        JAXBContext jaxbcontext;
			try {
				jaxbcontext = JAXBContext.newInstance(ServerInfo.class);
				Unmarshaller unmarshaller = jaxbcontext.createUnmarshaller();
		        ServerInfo serverInfo = (ServerInfo) unmarshaller.unmarshal(new File(dataFilePath));
				ROUTER_IP = serverInfo.getRouterServerIp();
				ROUTER_PORT = serverInfo.getRouterServerPort();
				WAS_IP = serverInfo.getApiDomain();
			} catch (JAXBException e) {
				if (logger != null) logger.error(e.getMessage(), e);
			}
		}
		// Logs the values in effect, whether they came from the file or the defaults.
		if (logger != null) logger.info(String.format("Router IP : %s, Router Port : %d, WAS IP: %s", ROUTER_IP, ROUTER_PORT, WAS_IP));
	}
}
