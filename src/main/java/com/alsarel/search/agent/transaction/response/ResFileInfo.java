package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResFileInfo {
	private String modifiedtime;
	private String ext;
	private String length;

	public String getModifiedTime() {
		return modifiedtime;
	}

	@XmlElement(name = "modifiedtime")
	public void setModifiedTime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getExt() {
		return ext;
	}

	@XmlElement(name = "ext")
	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getLength() {
		return length;
	}

	@XmlElement(name = "length")
	public void setLength(String length) {
		this.length = length;
	}
}
