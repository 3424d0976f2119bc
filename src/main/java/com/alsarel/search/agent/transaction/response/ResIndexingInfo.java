/*
 * Reply body for kms_reportindexinginfo: IndexingInfo entries read from repeated indexinginfo
 * elements without a wrapper, exposed through the IndexingInfos property.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.transaction.info.IndexingInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ResIndexingInfo {
	
	private List<IndexingInfo> listindexinginfo;
	public List<IndexingInfo> getIndexingInfos() {
		return listindexinginfo;
	}
	@XmlElement(name = "indexinginfo")
	public void setIndexingInfos(List<IndexingInfo> listindexingInfo) {
		this.listindexinginfo = listindexingInfo;
	}
}
