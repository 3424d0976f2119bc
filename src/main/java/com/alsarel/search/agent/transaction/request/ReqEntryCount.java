/*
 * Request body for kms_getentrycount, carrying a target and a device key.
 */
package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqEntryCount {
	private String target;
	private String devicekey;
	
	public String getTarget() {
		return target;
	}
	@XmlElement(name = "target")
	public void setTarget(String target) {
		this.target = target;
	}
	public String getDeviceKey() {
		return devicekey;
	}
	/**
	 * The accessors are named DeviceKey, so the explicit name keeps the element lowercase as
	 * devicekey.
	 */
	@XmlElement(name = "devicekey")
	public void setDeviceKey(String devicekey) {
		this.devicekey = devicekey;
	}
	
	
}
