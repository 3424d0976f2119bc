/*
 * Describes one directory entry with name, type, extension, length, path, modification time and
 * drive type, all held as strings. No value is parsed or checked here, so any numeric or date
 * meaning is left to the code that reads them.
 */
package com.alsarel.search.agent.transaction.info;

import javax.xml.bind.annotation.XmlElement;

public class DirectoryInfo {
	private String name;
	private String type;
	private String ext;
	/**
	 * Length stays text, so an empty or non-numeric element is stored as given instead of failing
	 * to bind.
	 */
	private String length;
	private String path;
	private String modifiedtime;
	private String drivetype;

	public DirectoryInfo() {
	}

	public String getName() {
		return name;
	}

	@XmlElement(name = "name", defaultValue = "")
	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	@XmlElement(name = "type", defaultValue = "")
	public void setType(String type) {
		this.type = type;
	}
	
	public String getExt() {
		return ext;
	}

	@XmlElement(name = "ext", defaultValue = "")
	public void setExt(String ext) {
		this.ext = ext;
	}
	
	public String getLength() {
		return length;
	}

	@XmlElement(name = "length", defaultValue = "")
	public void setLength(String length) {
		this.length = length;
	}
	
	public String getPath() {
		return path;
	}

	@XmlElement(name = "path", defaultValue = "")
	public void setPath(String path) {
		this.path = path;
	}

	public String getModifiedTime() {
		return modifiedtime;
	}

	/**
	 * The field is spelled modifiedtime but the accessor pair is ModifiedTime; the annotation pins
	 * the element name to modifiedtime, so renaming the field alone changes nothing in the XML.
	 */
	@XmlElement(name = "modifiedtime", defaultValue = "")
	public void setModifiedTime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getDriveType() {
		return drivetype;
	}

	@XmlElement(name = "drivetype", defaultValue = "")
	public void setDriveType(String drivetype) {
		this.drivetype = drivetype;
	}

}
