/*
 * Envelope for incoming agent replies, read by JAXB from a kms_response element. Unlike KISRequest
 * it has no host key or transaction name. It holds only one payload, whose class is chosen from
 * the child element's name.
 */
package com.alsarel.search.agent.transaction.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "kms_response")
public class KISResponse<T> {

	private T transaction;

	public T getTransaction() {
		return transaction;
	}

	/**
	 * Reply element names mirror the request names but bind to Res* classes. This list adds
	 * kms_getmailbody and kms_getattachedfile and has no download or mobile-metadata entries.
	 * Because T is erased, a caller that declares the wrong T only gets a ClassCastException where
	 * it uses the result of getTransaction.
	 */
	@XmlElements({
		@XmlElement(name = "kms_getdirectoryinfo", type = ResDirectoryInfo.class),
		@XmlElement(name = "kms_getfileinfo", type = ResFileInfo.class),
		@XmlElement(name = "kms_getentrycount", type = ResEntryCount.class),
		@XmlElement(name = "kms_getaddresstocoordinates", type = ResAddressToCoordinates.class),
		@XmlElement(name = "kms_getexifinfo", type = ResExifInfo.class),
		@XmlElement(name = "kms_googledrive_delta", type = ResGoogleDriveDelta.class),
		@XmlElement(name = "kms_dropbox_delta", type = ResDropboxDelta.class),
		@XmlElement(name = "kms_evernote_delta", type = ResEvernoteDelta.class),
		@XmlElement(name = "kms_webmail_delta", type = ResWebMailDelta.class),
		@XmlElement(name = "kms_googledrive_files", type = ResGoogleDriveFiles.class),
		@XmlElement(name = "kms_dropbox_files", type = ResDropboxFiles.class),
		@XmlElement(name = "kms_evernote_files", type = ResEvernoteFiles.class),
		@XmlElement(name = "kms_webmail_files", type = ResWebMailFiles.class),
		@XmlElement(name = "kms_googledrive_count", type = ResGoogleDriveCount.class),
		@XmlElement(name = "kms_dropbox_count", type = ResDropboxCount.class),
		@XmlElement(name = "kms_evernote_count", type = ResEvernoteCount.class),
		@XmlElement(name = "kms_webmail_count", type = ResWebMailCount.class),
		@XmlElement(name = "kms_webmail_connect", type = ResWebMailConnect.class),
		@XmlElement(name = "kms_getmailbody",  type = ResMailBody.class),
		@XmlElement(name = "kms_getattachedfile",  type = ResAttachedFile.class),
		@XmlElement(name = "kms_reportindexinginfo", type = ResIndexingInfo.class),

	})
	public void setTransaction(T transaction) {
		this.transaction = transaction;
	}

	
}
