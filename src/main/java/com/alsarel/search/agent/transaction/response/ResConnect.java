/*
 * Reply body carrying one connect flag; a missing connect element leaves it false.
 */
package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResConnect {
	private boolean connect;

	public boolean getConnect() {
		return connect;
	}

	@XmlElement(name = "connect")
	public void setConnect(boolean connect) {
		this.connect = connect;
	}
	
	
}
