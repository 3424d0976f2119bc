package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;

public class ResMailBody {
	private String body;

	public String getBody() {
		return body;
	}

	@XmlElement(name = "body")
	public void setBody(String body) {
		this.body = body;
	}
}
