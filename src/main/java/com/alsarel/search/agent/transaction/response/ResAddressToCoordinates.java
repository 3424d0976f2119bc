package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResAddressToCoordinates {
	private String address;

	public String getAddress() {
		return address;
	}

	@XmlElement(name = "address")
	public void setAddress(String address) {
		this.address = address;
	}
}
