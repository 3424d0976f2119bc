/*
 * Scans mail through a JavaMail Store: each folder listed under the default folder is opened
 * read-only and its messages are counted through the base class's addDeltaCount. STATUS_OVER
 * breaks out of both loops through the scan label. Every folder that was opened is closed, and the
 * store is closed before returning, whatever the outcome. Message keys are IMAP UIDs, so folders
 * must be IMAP folders.
 */
package com.alsarel.konanlink.agent.task.thirdparty.delta;

import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;
import com.alsarel.search.agent.transaction.info.DeltaInfo;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public class WebMailDeltaTask extends DeltaTask<DeltaInfo, Store> {
    public WebMailDeltaTask(Connector connector, int offset, int limit, OnCompleteListener completeListener) {
        super(connector, offset, limit, completeListener);
    }

    @Override
    protected List<DeltaInfo> doDelta(Store store) throws TPCException {
        List<DeltaInfo> dataList = new ArrayList<>();

        try {
            // A failure listing folders surfaces as TPCUnauthorizeException.
            Folder[] folders = store.getDefaultFolder().list();
            scan:
            for (Folder folder : folders) {
                // A folder that fails to open or to return its messages is skipped, and the scan
                // goes on with the next folder.
                try {
                    folder.open(Folder.READ_ONLY);

                    Message[] messages = folder.getMessages();
                    for (Message message : messages) {
                        try {
                            switch (addDeltaCount()) {
                                case STATUS_COLLECT:
                                    dataList.add(createDeltaInfo(folder, message));
                                    break;
                                case STATUS_OVER:
                                    // Leaves both loops; the finally block below still closes the
                                    // current folder.
                                    break scan;
                            }
                        } catch (MessagingException e) {
                            // A message that fails while being read is skipped, but addDeltaCount
                            // has already counted it.
                            continue;
                        }
                    }
                } catch (MessagingException e) {
                } finally {
                    try {
                        // each folder is closed once scanned; one that did not open has nothing to close
                        if (folder.isOpen()) folder.close(false);
                    } catch (MessagingException ex) {
                    }
                }
            }
        } catch (MessagingException e) {
            throw new TPCUnauthorizeException(e.getMessage());
        } finally {
            try {
                // The store is closed on every path, so the connector's store cannot be used again
                // after this call.
                store.close();
            } catch (MessagingException e) {
            }
        }

        return dataList;
    }

    private DeltaInfo createDeltaInfo(Folder folder, Message message) throws MessagingException {
        DeltaInfo deltaInfo = new DeltaInfo();
        // The received date fills both times, in seconds.
        deltaInfo.setAccessTime(message.getReceivedDate().getTime() / 1000);
        deltaInfo.setModifyTime(message.getReceivedDate().getTime() / 1000);
        // The UID is read through IMAPFolder, so a folder from another kind of store fails this
        // cast.
        deltaInfo.setKey(String.valueOf(((IMAPFolder) folder).getUID(message)));
        deltaInfo.setExt("mail");
        return deltaInfo;
    }
}
