/*
 * Non-generic kms_request envelope whose only payload is a ReqMobileMetaData, so the child type is
 * fixed at compile time rather than chosen by runtime class. It writes the same hostdevicekey,
 * transactionName and kms_setmobilemetadata elements as a KISRequest holding that payload.
 */
package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "kms_request")
public class ReqMobileMetaToKISData {
	private ReqMobileMetaData mobileMetaData;
	private String transactionName;
	private String hostDeviceKey;
	
	public String getTransactionName() {
		return transactionName;
	}
	public void setTransactionName(String transactionName) {
		this.transactionName = transactionName;
	}
	public String getHostDeviceKey() {
		return hostDeviceKey;
	}
	@XmlElement(name = "hostdevicekey")
	public void setHostDeviceKey(String hostDeviceKey) {
		this.hostDeviceKey = hostDeviceKey;
	}

	public ReqMobileMetaData getMobileMetaData() {
		return mobileMetaData;
	}
	@XmlElement(name = "kms_setmobilemetadata")
	public void setMobileMetaData(ReqMobileMetaData mobileMetaData) {
		this.mobileMetaData = mobileMetaData;
	}


}
