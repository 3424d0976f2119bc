/*
 * Holds an image's resolution, coordinates and address as plain strings; AttachInfo and FileInfo
 * nest it under an imageinfo element.
 */
package com.alsarel.search.agent.transaction.info;

import javax.xml.bind.annotation.XmlElement;

public class ImageInfo {
	private String resolution;
	private String coordinates;
	private String address;

	/**
	 * JAXB needs this constructor to create the nested object.
	 */
	public ImageInfo() {
	}

	public String getResolution() {
		return resolution;
	}

	@XmlElement(name = "resolution", defaultValue = "")
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getCoordinates() {
		return coordinates;
	}

	@XmlElement(name = "coordinates", defaultValue = "")
	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getAddress() {
		return address;
	}

	@XmlElement(name = "address", defaultValue = "")
	public void setAddress(String address) {
		this.address = address;
	}
}
