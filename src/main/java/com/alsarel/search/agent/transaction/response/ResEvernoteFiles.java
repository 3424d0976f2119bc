/*
 * Reply body for kms_evernote_files: NoteInfo entries read from repeated item elements without a
 * wrapper.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.transaction.info.NoteInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResEvernoteFiles {
	private List<NoteInfo> itemList;
	
	public List<NoteInfo> getItemList() {
		return itemList;
	}
	
	@XmlElement(name = "item", defaultValue = "")
	public void setItemList(List<NoteInfo> itemList) {
		this.itemList = itemList;
	}

}
