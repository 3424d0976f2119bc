/*
 * Reply body whose count arrives as text in a kms_getentrycount element nested inside the
 * kms_getentrycount payload; it is not parsed.
 */
package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResEntryCount {
	private String entryCount;

	public String getEntryCount() {
		return entryCount;
	}

	@XmlElement(name = "kms_getentrycount")
	public void setEntryCount(String entryCount) {
		this.entryCount = entryCount;
	}
	
	
}
