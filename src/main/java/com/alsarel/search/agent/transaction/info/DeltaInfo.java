/*
 * Carries a key, an extension and access and modification times for XML binding, with each field
 * filled from the lowercase element named on its setter.
 */
package com.alsarel.search.agent.transaction.info;

import javax.xml.bind.annotation.XmlElement;

public class DeltaInfo {
	private long accessTime;
	private long modifyTime;
	private String key;
	private String ext;

	/**
	 * Kept so JAXB can create an empty instance before filling it.
	 */
	public DeltaInfo() {
	}

	public long getAccessTime() {
		return accessTime;
	}

	/**
	 * The element must be spelled accesstime in lowercase; accessTime would not bind.
	 */
	@XmlElement(name = "accesstime", defaultValue = "")
	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	@XmlElement(name = "modifytime", defaultValue = "")
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getKey() {
		return key;
	}

	@XmlElement(name = "key", defaultValue = "")
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getExt() {
		return ext;
	}

	@XmlElement(name = "ext", defaultValue = "")
	public void setExt(String ext) {
		this.ext = ext;
	}
}
