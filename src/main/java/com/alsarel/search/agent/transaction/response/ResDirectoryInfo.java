/*
 * Reply body for kms_getdirectoryinfo: the listed DirectoryInfo entries as repeated item elements,
 * plus the current and parent paths.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.transaction.info.DirectoryInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResDirectoryInfo {
	
	private List<DirectoryInfo> directoryInfoList;
	private String currentPath;
	private String parentPath;
	
	public List<DirectoryInfo> getDirectoryInfoList() {
		return directoryInfoList;
	}
	@XmlElement(name = "item")
	public void setDirectoryInfoList(List<DirectoryInfo> directoryInfoList) {
		this.directoryInfoList = directoryInfoList;
	}
	public String getCurrentPath() {
		return currentPath;
	}
	/**
	 * The element names are currentpath1 and parentpath1, so elements named currentpath or
	 * parentpath are not read into these fields.
	 */
	@XmlElement(name = "currentpath1")
	public void setCurrentPath(String currentpath) {
		this.currentPath = currentpath;
	}
	public String getParentPath() {
		return parentPath;
	}
	@XmlElement(name = "parentpath1")
	public void setParentPath(String parentpath) {
		this.parentPath = parentpath;
	}
	
	
}
