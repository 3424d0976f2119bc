/*
 * Request body holding only an authentication key, shared through empty subclasses by the
 * per-service count transactions.
 */
package com.alsarel.search.agent.transaction.request;

import com.sun.xml.txw2.annotation.XmlCDATA;

import javax.xml.bind.annotation.XmlElement;

public class ReqCount {
	private String authKey;

	public String getAuthKey() {
		return authKey;
	}
	@XmlCDATA
	@XmlElement(name = "authkey")
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
	
	
}
