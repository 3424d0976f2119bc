package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqAddressToCoordinates {
	private String lat;
	private String lon;

	public String getLat() {
		return lat;
	}
	@XmlElement(name = "lat")
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	@XmlElement(name = "lon")
	public void setLon(String lon) {
		this.lon = lon;
	}
}
