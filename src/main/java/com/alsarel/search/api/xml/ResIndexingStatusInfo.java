/*
 * Payload of an indexing status response. It collects the repeated deviceinfo elements into a list
 * of ResDeviceInfo entries.
 */
package com.alsarel.search.api.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResIndexingStatusInfo {
	private List<ResDeviceInfo> listDeviceInfo;
	
	public List<ResDeviceInfo> getListDeviceInfo() {
		return listDeviceInfo;
	}

	@XmlElement(name="deviceinfo")
	public void setListDeviceInfo(List<ResDeviceInfo> listDeviceInfo) {
		this.listDeviceInfo = listDeviceInfo;
	}

}
