/*
 * Counts the messages in the INBOX of an IMAP mail store, opening the folder read-only and closing
 * both the folder and the store when done.
 */
package com.alsarel.konanlink.agent.task.thirdparty.count;

import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public class WebMailCountTask extends CountTask<Store> {

	private static final String FOLDER_MAIL = "INBOX";
	
	public WebMailCountTask(Connector connector, OnCompleteListener completeListener) {
		super(connector, completeListener);
	}

	@Override
	protected int doTotalCount(Store store) throws TPCException {
		IMAPFolder folderInbox = null;
		int returnCount = 0;
		try {
			folderInbox = (IMAPFolder) store.getFolder(FOLDER_MAIL);
			folderInbox.open(Folder.READ_ONLY);
			Message[] messages = folderInbox.getMessages();
			for (int i = 0; i < messages.length; i++) {
				++returnCount;
			}
			return returnCount;
		} catch (MessagingException ex) {
			// Any MessagingException while opening or reading the folder is reported as a
			// TPCUnauthorizeException.
			throw new TPCUnauthorizeException(ex.getMessage());
		} finally {
            try {
	            if (folderInbox != null) folderInbox.close(false);
	        } catch (MessagingException ex) {}
            try {
	            store.close();
	        } catch (MessagingException ex) {}
        }
	}

}
