/*
 * Records one file's metadata for XML binding: its key, creation, access and modification times as
 * longs, its folder's key and path, its size, name, extension and stored file name, and optional
 * image details. Setters are annotated either with an empty defaultValue or with required set to
 * false, and each maps to a lowercase element.
 */
package com.alsarel.search.agent.transaction.info;

import javax.xml.bind.annotation.XmlElement;

public class FileInfo {
	private String key;
	private long modifyTime;
	private long createTime;
	private long accessTime;

	/**
	 * The folder is referenced both by key and by path, and nothing here checks that the two
	 * agree.
	 */
	private String folderKey;
	private String folderPath;
	private long fileSize;
	private String fileName;
	private String fileExt;
	private String saveFilename;
	private ImageInfo imageInfo;

	public FileInfo() {
	}

	public long getCreateTime() {
		return createTime;
	}

	@XmlElement(name = "createtime", defaultValue = "")
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getFolderKey() {
		return folderKey;
	}

	@XmlElement(name = "folderkey", defaultValue = "")
	public void setFolderKey(String folderKey) {
		this.folderKey = folderKey;
	}

	public String getFolderPath() {
		return folderPath;
	}

	@XmlElement(name = "folderpath", defaultValue = "")
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Because fileSize is a primitive long, a missing filesize element leaves it at 0, which reads
	 * the same as an empty file.
	 */
	@XmlElement(name = "filesize", required = false)
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getFileName() {
		return fileName;
	}

	@XmlElement(name = "filename", required = false)
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	@XmlElement(name = "fileext", required = false)
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * Spelled saveFilename here but saveFileName in AttachInfo, though both bind to savefilename,
	 * so code copying between them must pick the right accessor.
	 */
	public String getSaveFilename() {
		return saveFilename;
	}

	@XmlElement(name = "savefilename", defaultValue = "")
	public void setSaveFilename(String saveFilename) {
		this.saveFilename = saveFilename;
	}

	public long getAccessTime() {
		return accessTime;
	}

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

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	/**
	 * Stays null when the file has no imageinfo element.
	 */
	@XmlElement(name = "imageinfo", required = false)
	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}
}
