/*
 * Envelope for every outgoing agent transaction, marshalled by JAXB as a kms_request element. It
 * carries a host device key, a transaction name and one payload object. The payload's runtime
 * class alone decides which kms_* child element is written, and unmarshalling reverses this by
 * choosing the class from the child element's name.
 */
package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "kms_request")
public class KISRequest<T> {
	private T transaction;
	/**
	 * Has no annotation, so JAXB's default public-member mapping writes it as a transactionName
	 * element; nothing here checks that it matches the payload's element name.
	 */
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
	public T getTransaction() {
		return transaction;
	}

	/**
	 * Each payload class must stay paired with one element name here: T is erased, so JAXB knows
	 * only these types. To add a transaction, add its class and element to this list. A child
	 * element not listed here is not bound to transaction.
	 */
	@XmlElements({
		@XmlElement(name = "kms_getdirectoryinfo", type = ReqDirectoryInfo.class),
		@XmlElement(name = "kms_getfileinfo", type = ReqFileInfo.class),
		@XmlElement(name = "kms_download_thumbnail", type = ReqDownloadThumbnail.class),
		@XmlElement(name = "kms_download_original", type = ReqDownloadOriginal.class),
		@XmlElement(name = "kms_setmobilemetadata", type = ReqMobileMetaData.class),
		@XmlElement(name = "kms_getentrycount", type = ReqEntryCount.class),
		@XmlElement(name = "kms_getaddresstocoordinates", type = ReqAddressToCoordinates.class),
		@XmlElement(name = "kms_getexifinfo", type = ReqExifInfo.class),
		@XmlElement(name = "kms_googledrive_delta", type = ReqGoogleDriveDelta.class),
		@XmlElement(name = "kms_dropbox_delta", type = ReqDropboxDelta.class),
		@XmlElement(name = "kms_evernote_delta", type = ReqEvernoteDelta.class),
		@XmlElement(name = "kms_webmail_delta", type = ReqWebMailDelta.class),
		@XmlElement(name = "kms_googledrive_files", type = ReqGoogleDriveFiles.class),
		@XmlElement(name = "kms_dropbox_files", type = ReqDropboxFiles.class),
		@XmlElement(name = "kms_evernote_files", type = ReqEvernoteFiles.class),
		@XmlElement(name = "kms_webmail_files", type = ReqWebMailFiles.class),
		@XmlElement(name = "kms_googledrive_count", type = ReqGoogleDriveCount.class),
		@XmlElement(name = "kms_dropbox_count", type = ReqDropboxCount.class),
		@XmlElement(name = "kms_evernote_count", type = ReqEvernoteCount.class),
		@XmlElement(name = "kms_webmail_count", type = ReqWebMailCount.class),
		@XmlElement(name = "kms_webmail_connect", type = ReqWebMailConnect.class),
		@XmlElement(name = "kms_reportindexinginfo", type = ReqIndexingInfo.class)

	})
	public void setTransaction(T transaction) {
		this.transaction = transaction;
	}


}
