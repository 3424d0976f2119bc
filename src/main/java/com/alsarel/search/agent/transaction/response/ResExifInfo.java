package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResExifInfo {
	private String resolution;
	private String address;

	public String getResolution() {
		return resolution;
	}

	@XmlElement(name = "resolution")
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getAddress() {
		return address;
	}

	@XmlElement(name = "address")
	public void setAddress(String address) {
		this.address = address;
	}
}
