/*
 * Request body naming one file, written as a filepath element inside kms_getfileinfo.
 */
package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqFileInfo {
	private String filepath;
	
	public String getFilePath() {
		return filepath;
	}

	@XmlElement(name = "filepath")
	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}
}
