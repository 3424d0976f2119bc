/*
 * Request body for the delta transactions, shared by the per-service subclasses: an offset, a
 * limit and an authentication key, written as offset, limit and authkey elements.
 */
package com.alsarel.search.agent.transaction.request;

import com.sun.xml.txw2.annotation.XmlCDATA;

import javax.xml.bind.annotation.XmlElement;

public class ReqDelta {
	/**
	 * Primitive, so an unset offset or limit is still marshalled as 0.
	 */
	private int offset;
	private int limit;
	private String authKey;

	public int getOffset() {
		return offset;
	}
	@XmlElement(name = "offset")
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getLimit() {
		return limit;
	}
	@XmlElement(name = "limit")
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public String getAuthKey() {
		return authKey;
	}
	@XmlCDATA
	@XmlElement(name = "authkey")
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
	
	
}
