/*
 * Metadata for one file on a mobile device: target, device key, file path, file name and
 * timestamp, all plain strings. Its own root element lets it be marshalled alone. The same
 * kms_setmobilemetadata name is also used when it is nested in KISRequest or
 * ReqMobileMetaToKISData.
 */
package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "kms_setmobilemetadata")
public class ReqMobileMetaData {
	private String target;
	private String devicekey;
	private String filepath;
	private String filename;
	/**
	 * Kept as text; no format is parsed or checked here.
	 */
	private String timestamp;
	


	public String getDeviceKey() {
		return devicekey;
	}
	@XmlElement(name = "devicekey")
	public void setDeviceKey(String deviceKey) {
		this.devicekey = deviceKey;
	}
	public String getFilePath() {
		return filepath;
	}
	@XmlElement(name = "filepath")
	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}
	public String getFileName() {
		return filename;
	}
	@XmlElement(name = "filename")
	public void setFileName(String filename) {
		this.filename = filename;
	}
	public String getTimeStamp() {
		return timestamp;
	}
	@XmlElement(name = "timestamp")
	public void setTimeStamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getTarget() {
		return target;
	}
	@XmlElement(name = "target")
	public void setTarget(String target) {
		this.target = target;
	}
	

}
