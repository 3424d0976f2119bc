/*
 * Request body naming one directory, written as a single directorypath element inside
 * kms_getdirectoryinfo.
 */
package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqDirectoryInfo {
	private String directoryPath;
	
	public String getDirectoryPath() {
		return directoryPath;
	}
	@XmlElement(name = "directorypath")
	public void setDirectoryPath(String directorypath) {
		this.directoryPath = directorypath;
	}
	
}
