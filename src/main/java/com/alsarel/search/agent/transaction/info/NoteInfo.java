/*
 * Describes one note for XML binding: its key, title, creation, access and modification times as
 * longs, its folder's key and path, its stored file name, and a list of attachments. The
 * attachments are AttachInfo beans collected inside a wrapper element, so a note and its attached
 * files unmarshal in one pass.
 */
package com.alsarel.search.agent.transaction.info;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class NoteInfo {
	private String key;
	private String title;
	private long modifyTime;
	private long createTime;
	private long accessTime;
	private String folderKey;
	private String folderPath;
	private String saveFilename;
	/**
	 * Stays null when the note has no attachedfiles element, so callers must check it before
	 * iterating.
	 */
	private List<AttachInfo> attachedFileList;

	public NoteInfo() {
	}

	public String getTitle() {
		return title;
	}

	@XmlElement(name = "title", defaultValue = "")
	public void setTitle(String title) {
		this.title = title;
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

	/**
	 * Returns the held list itself, not a copy, so a caller's changes show up in the note.
	 */
	public List<AttachInfo> getAttachedFileList() {
		return attachedFileList;
	}

	/**
	 * Attachments are read as attach elements inside one attachedfiles element; for example, two
	 * attach children inside attachedfiles produce a two-item list, each filled through
	 * AttachInfo's own setters.
	 */
	@XmlElementWrapper(name = "attachedfiles", required = false)
	@XmlElement(name = "attach", defaultValue = "")
	public void setAttachedFileList(List<AttachInfo> attachedFileList) {
		this.attachedFileList = attachedFileList;
	}
}
