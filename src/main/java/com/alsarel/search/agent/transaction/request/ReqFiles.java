/*
 * Request body for the per-service file transactions: an authentication key, a root path and a
 * list of keys.
 */
package com.alsarel.search.agent.transaction.request;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class ReqFiles {
	private String authKey;
	private String rootPath;
	private List<String> keyList;
	
	public String getAuthKey() {
		return authKey;
	}
	
	@XmlElement(name = "authkey")
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getRootPath() {
		return rootPath;
	}

	@XmlElement(name = "rootpath")
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public List<String> getKeyList() {
		return keyList;
	}
	/**
	 * Keys are nested as key children of one keylist wrapper. A null list writes no wrapper, while
	 * an empty list writes an empty keylist.
	 */
	@XmlElementWrapper(name = "keylist")
	@XmlElement(name = "key")
	public void setKeyList(List<String> keyList) {
		this.keyList = keyList;
	}
	
	
}
