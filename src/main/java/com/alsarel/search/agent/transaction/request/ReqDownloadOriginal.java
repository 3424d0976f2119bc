package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqDownloadOriginal {
	private String filepath;
	private String type;
	private String target;
	private String devicekey;

	public String getFilePath() {
		return filepath;
	}
	@XmlElement(name = "filepath")
	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}
	public String getType() {
		return type;
	}
	@XmlElement(name = "type")
	public void setType(String type) {
		this.type = type;
	}
	public String getTarget() {
		return target;
	}
	@XmlElement(name = "target")
	public void setTarget(String target) {
		this.target = target;
	}
	public String getDevicekey() {
		return devicekey;
	}
	@XmlElement(name = "devicekey")
	public void setDevicekey(String devicekey) {
		this.devicekey = devicekey;
	}
}
