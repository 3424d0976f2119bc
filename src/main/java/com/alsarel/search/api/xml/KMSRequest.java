/*
 * JAXB binding for a kms_request root element. It carries a host device key, read from the
 * hostdevicekey element, and a transaction payload whose type is left open as Object.
 */
package com.alsarel.search.api.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="kms_request")
public class KMSRequest {
	private String hostdevicekey;
	private Object transaction;

	public String getHostdevicekey() {
		return hostdevicekey;
	}

	@XmlElement(name="hostdevicekey")
	public void setHostdevicekey(String hostdevicekey) {
		this.hostdevicekey = hostdevicekey;
	}

	public Object getTransaction() {
		return transaction;
	}

	public void setTransaction(Object transaction) {
		this.transaction = transaction;
	}
}
