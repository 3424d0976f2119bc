/*
 * JAXB binding for a kms_response root element. Its single transaction slot holds whichever
 * payload element the XML carries.
 */
package com.alsarel.search.api.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="kms_response")
public class KMSResponse {
	private Object transaction;

	public Object getTransaction() {
		return transaction;
	}

	/**
	 * A kms_getlistindexingstatus child is unmarshalled into a ResIndexingStatusInfo, and that
	 * object becomes the transaction.
	 */
	@XmlElements(
		@XmlElement(name="kms_getlistindexingstatus", type=ResIndexingStatusInfo.class)
	)
	public void setTransaction(Object transaction) {
		this.transaction = transaction;
	}
}
