/*
 * Holds one attached file's key, file names, size, extension and optional image details as a bean
 * bound to XML; each setter's annotation names the lowercase element that fills its field, so
 * savefilename reaches setSaveFileName.
 */
package com.alsarel.search.agent.transaction.info;

import javax.xml.bind.annotation.XmlElement;

public class AttachInfo {
	private String key;
	private String fileName;
	private String saveFileName;
	private long fileSize;
	private String fileExt;
	private ImageInfo imageInfo;

	/**
	 * JAXB needs this public no-argument constructor to create the bean before it calls any
	 * setter.
	 */
	public AttachInfo() {

	}

	public long getFileSize() {
		return fileSize;
	}

	@XmlElement(name = "filesize", defaultValue = "")
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	@XmlElement(name = "filename", defaultValue = "")
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	@XmlElement(name = "fileext", defaultValue = "")
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	@XmlElement(name = "savefilename", defaultValue = "")
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public String getKey() {
		return key;
	}

	@XmlElement(name = "key", defaultValue = "")
	public void setKey(String key) {
		this.key = key;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	/**
	 * An attachment without an imageinfo element leaves imageInfo null, so readers must check it
	 * before use.
	 */
	@XmlElement(name = "imageinfo", required = false)
	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

}
