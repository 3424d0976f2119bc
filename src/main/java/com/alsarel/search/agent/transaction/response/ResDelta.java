/*
 * Reply body for the delta transactions: a result count plus DeltaInfo entries read from repeated
 * item elements with no wrapper.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.transaction.info.DeltaInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResDelta {
	/**
	 * Read separately from resultcount; nothing here ties it to the list's size.
	 */
	private int resultCount;
	private List<DeltaInfo> deltaInfoList;
	
	public int getResultCount() {
		return resultCount;
	}

	@XmlElement(name = "resultcount")
	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public List<DeltaInfo> getDeltaInfoList() {
		return deltaInfoList;
	}

	@XmlElement(name = "item")
	public void setDeltaInfoList(List<DeltaInfo> deltaInfoList) {
		this.deltaInfoList = deltaInfoList;
	}

	
}
