/*
 * One device entry in an indexing status reply, bound from XML child elements. Target and indexing
 * status are stored as integer codes, and the code can convert them to and from readable names.
 */
package com.alsarel.search.api.xml;

import javax.xml.bind.annotation.XmlElement;

public class ResDeviceInfo {
	private String devicekey;
	private String accesstoken;
	private String hostkey;
	private int target;
	private int indexingstatus;

	public String getDevicekey() {
		return devicekey;
	}
	@XmlElement(name="devicekey")
	public void setDevicekey(String devicekey) {
		this.devicekey = devicekey;
	}
	public String getAccesstoken() {
		return accesstoken;
	}
	@XmlElement(name="accesstoken")
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public String getHostkey() {
		return hostkey;
	}
	@XmlElement(name="hostkey")
	public void setHostkey(String hostkey) {
		this.hostkey = hostkey;
	}
	public int getTarget() {
		return target;
	}
	@XmlElement(name="target")
	public void setTarget(int target) {
		this.target = target;
	}
	public int getIndexingstatus() {
		return indexingstatus;
	}
	@XmlElement(name="indexingstatus")
	public void setIndexingstatus(int indexingstatus) {
		this.indexingstatus = indexingstatus;
	}
	/**
	 * Codes 11 and 12 both read as "mobile", and any unlisted code, including 1, reads as "pc".
	 * For example, target 22 gives "googledrive".
	 */
	public String getStrTarget() {
		String strTarget = "";
		if (target == 31) strTarget = "pop3";
		else if (target == 32) strTarget = "evernote";
		else if (target == 21) strTarget = "dropbox";
		else if (target == 22) strTarget = "googledrive";
		else if (target == 12 || target == 11) strTarget = "mobile";
		else strTarget = "pc";
		return strTarget;
	}

	/**
	 * Codes 0 and 3 and any other unlisted value all give "none". Only 1 and 2 have names of their
	 * own.
	 */
	public String getStrIndexingStatus() {
		String strStatus = "";
		if (indexingstatus == 0) strStatus = "none";
		else if (indexingstatus == 1) strStatus = "exist";
		else if (indexingstatus == 2) strStatus = "expired";
		else strStatus = "none";

		return strStatus;
	}

	/**
	 * The target starts at 1, so an unknown name stays "pc". "mobile" always stores 11, never 12.
	 * A null argument throws NullPointerException from equals.
	 */
	public void setStrTarget(String strTarget) {
		target = 1;
		if (strTarget.equals("pop3")) target = 31;
		else if (strTarget.equals("evernote")) target = 32;
		else if (strTarget.equals("dropbox")) target = 21;
		else if (strTarget.equals("googledrive")) target = 22;
		else if (strTarget.equals("mobile")) target = 11;
		else if (strTarget.equals("pc")) target = 1;
	}

	/**
	 * The input uses a different scale from the stored code: 3 becomes 0 ("none"), 2 stays 2
	 * ("expired"), and any other value becomes 1 ("exist").
	 */
	public void setStatus(long nStatus){
		indexingstatus = 1;
		if (nStatus == 3) indexingstatus = 0;
		else if (nStatus == 2) indexingstatus = 2;
	}

}
