/*
 * Reply body holding a totalcount integer, which stays 0 when the element is absent.
 */
package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResCount {
	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}

	@XmlElement(name = "totalcount")
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	
}
