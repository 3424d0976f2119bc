/*
 * Plain holder for a notification: its type, a device index and message text, kept as strings and
 * exposed through matching getters and setters.
 */
package com.alsarel.search.api.json;

public class JsonNotify {
	String notitype;
	String device_idx;
	String message;

	public String getNotitype() {
		return notitype;
	}

	public void setNotitype(String notitype) {
		this.notitype = notitype;
	}

	public String getDevice_idx() {
		return device_idx;
	}

	public void setDevice_idx(String device_idx) {
		this.device_idx = device_idx;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
