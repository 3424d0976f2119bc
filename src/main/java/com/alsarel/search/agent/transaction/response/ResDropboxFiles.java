/*
 * Reply body for kms_dropbox_files: FileInfo entries read from repeated item elements without a
 * wrapper. It has no shared base class.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.transaction.info.FileInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResDropboxFiles {
	private List<FileInfo> itemList;
	
	public List<FileInfo> getItemList() {
		return itemList;
	}
	
	@XmlElement(name = "item", defaultValue = "")
	public void setItemList(List<FileInfo> itemList) {
		this.itemList = itemList;
	}

}
