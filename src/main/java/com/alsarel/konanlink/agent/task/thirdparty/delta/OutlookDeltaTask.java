/*
 * Reads an Outlook PST file through the com.pff library, with the connector passed as a plain
 * Object and cast to PSTFile. doDelta walks the folder tree recursively from the root folder, and
 * doFiles reads message node ids from a key file, loads each message and writes its attachments to
 * disk beside that file. The pstFile field is shared state that each entry method sets before use.
 * Other helpers turn a message into fixed-order string lists: full details with a joined
 * attachment-name list, or just times and node id.
 */
package com.alsarel.konanlink.agent.task.thirdparty.delta;

import com.pff.PSTAttachment;
import com.pff.PSTException;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.pff.PSTObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class OutlookDeltaTask {

    /**
     * Assigned by doDelta and doFiles from their connector argument; a connector that is not a
     * PSTFile fails the cast with ClassCastException.
     */
    private PSTFile pstFile;

    /**
     * PST and I/O errors are printed and not rethrown, so the caller sees a normal return.
     */
    protected void doDelta(Object connector) {
        pstFile = (PSTFile) connector;
        try {
            processFolder(pstFile.getRootFolder());
        } catch (PSTException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key file holds one node id per line; an IOException while reading it ends the run, while
     * a PSTException on one id skips only that id.
     */
    protected void doFiles(Object connector, File keyFile) {
        pstFile = (PSTFile) connector;
        try {
            List<String> nodeIdList = FileUtils.readLines(keyFile);
            for (String nodeId : nodeIdList) {
                try {
                    // A line that does not parse as a number becomes 0 through NumberUtils.toLong.
                    PSTMessage pstMessage = (PSTMessage) PSTObject.detectAndLoadPSTObject(pstFile, NumberUtils.toLong(nodeId));
                    // Attachments go into the key file's own directory, under a subfolder per
                    // message.
                    saveAttachedFile(pstMessage, keyFile.getAbsoluteFile().getParentFile());
                } catch (PSTException e) {
                    continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: all subfolders are processed before this folder's own messages.
     */
    public void processFolder(PSTFolder folder) throws PSTException, IOException {
        if (folder.hasSubfolders()) {
            Vector<PSTFolder> childFolders = folder.getSubFolders();
            for (PSTFolder childFolder : childFolders) {
                processFolder(childFolder);
            }
        }

        // walk through the messages of this folder
        if (folder.getContentCount() > 0) {
            // getNextChild advances the folder's internal cursor and returns null after the last
            // message, which ends the loop.
            for (PSTMessage email = (PSTMessage) folder.getNextChild(); email != null; email = (PSTMessage) folder.getNextChild()) {
            }
        }
    }

    /**
     * Builds eleven strings in a fixed order, so readers depend on position; times are in seconds,
     * and key and webview both hold the descriptor node id.
     */
    private List<String> createInfoList(PSTMessage email) {
        List<String> dataList = new ArrayList<>();

        // title
        dataList.add(email.getSubject());

        // lastmodifytime
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));

        // accesstime
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));

        // createtime
        dataList.add(String.valueOf(email.getCreationTime().getTime() / 1000));

        // key
        dataList.add(String.valueOf(email.getDescriptorNodeId()));

        // webview
        dataList.add(String.valueOf(email.getDescriptorNodeId()));

        // summary
        dataList.add(email.getSubject());

        // author
        dataList.add(email.getSenderEmailAddress());

        // author_name
        dataList.add(email.getReceivedByAddress());

        // authormail
        dataList.add(email.getReceivedByAddress());

        // adata
        dataList.add(attachedFileList(email));

        return dataList;
    }

    /**
     * Joins attachment names with the literal "[[0308]]" between them, preferring the long name
     * when it is not blank; for example, a.pdf and b.txt give "a.pdf[[0308]]b.txt".
     */
    private String attachedFileList(PSTMessage email) {
        int numberOfAttachments = email.getNumberOfAttachments();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < numberOfAttachments; i++) {
            try {
                PSTAttachment attach = email.getAttachment(i);

                String filename = attach.getLongFilename();
                if (StringUtils.isBlank(filename)) {
                    filename = attach.getFilename();
                }
                if (sb.length() > 0) {
                    sb.append("[[0308]]");
                }
                sb.append(filename);
            } catch (PSTException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Three strings: modification time twice (for modify and access), both in seconds, then the
     * node id.
     */
    private List<String> createDeltaList(PSTMessage email) {
        List<String> dataList = new ArrayList<>();
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getDescriptorNodeId()));
        return dataList;
    }

    /**
     * Each attachment is written to folder/<node id>/<name>; FilenameUtils.getName drops any
     * directory part of the stored name, and openOutputStream creates missing parent folders and
     * overwrites a file of the same name.
     */
    private void saveAttachedFile(PSTMessage email, File folder) {
        int numberOfAttachments = email.getNumberOfAttachments();

        if (numberOfAttachments == 0) {
            return;
        }

        String id = String.valueOf(email.getDescriptorNodeId());
        for (int i = 0; i < numberOfAttachments; i++) {
            InputStream attachmentStream = null;
            FileOutputStream out = null;

            try {
                PSTAttachment attach = email.getAttachment(i);
                attachmentStream = attach.getFileInputStream();

                // both long and short filename can be used for attachments
                String filename = attach.getLongFilename();

                if (filename.isEmpty()) {
                    filename = attach.getFilename();
                }

                // saved beside the key file, in a folder of the message's node id
                out = FileUtils.openOutputStream(FileUtils.getFile(folder, id, FilenameUtils.getName(filename)));

                int bufferSize = 8176;

                // the byte array to hold the data
                byte[] buffer = new byte[bufferSize];

                // loop and read the data from the input into the buffer,
                // bufferSize at a time, until the end of the stream
                int count = attachmentStream.read(buffer);
                while (count != -1) {
                    // the buffer is reused, so write only the number of
                    // bytes read (given in 'count') to the output
                    out.write(buffer, 0, count);
                    count = attachmentStream.read(buffer);
                }
            } catch (PSTException e) {
                // A failing attachment is skipped; the finally block still closes its streams
                // before the next one.
                continue;
            } catch (IOException e) {
                continue;
            } finally {
                // closeQuietly ignores null and close errors, so this also runs when a stream was
                // never opened.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(attachmentStream);
            }

        }
    }
}
