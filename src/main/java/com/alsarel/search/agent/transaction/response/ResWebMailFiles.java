/*
 * Reply body for kms_webmail_files: MailInfo entries read from repeated item elements without a
 * wrapper.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.transaction.info.MailInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResWebMailFiles {
	private List<MailInfo> itemList;
	
	public List<MailInfo> getItemList() {
		return itemList;
	}
	
	@XmlElement(name = "item", defaultValue = "")
	public void setItemList(List<MailInfo> itemList) {
		this.itemList = itemList;
	}

}
