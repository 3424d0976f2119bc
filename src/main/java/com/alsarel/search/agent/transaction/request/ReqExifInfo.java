package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqExifInfo {
	private String path;

	public String getPath() {
		return path;
	}
	@XmlElement(name = "path")
	public void setPath(String path) {
		this.path = path;
	}
}
