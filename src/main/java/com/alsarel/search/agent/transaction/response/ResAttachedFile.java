/*
 * Reply body for kms_getattachedfile, giving one file path read from a filepath element.
 */
package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResAttachedFile {
	private String filepath;
	
	public String getFilePath() {
		return filepath;
	}

	@XmlElement(name = "filepath")
	public void setfilePath(String filepath) {
		this.filepath = filepath;
	}
}
