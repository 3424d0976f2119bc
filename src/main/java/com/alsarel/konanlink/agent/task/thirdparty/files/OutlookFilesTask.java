package com.alsarel.konanlink.agent.task.thirdparty.files;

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

/**
 * Reads a PST file supplied as the connector. PST and IO errors are printed, not rethrown.
 */
public class OutlookFilesTask {
    private PSTFile pstFile;

    protected void doDelta(Object connector) {

        // The connector must be a PSTFile, or a ClassCastException is thrown.
        pstFile = (PSTFile) connector;
        try {
            processFolder(pstFile.getRootFolder());
        } catch (PSTException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void doFiles(Object connector, File keyFile) {
        pstFile = (PSTFile) connector;

        try {
            // The key file holds one descriptor node id per line. Attachments are written next to
            // the key file.
            List<String> nodeIdList = FileUtils.readLines(keyFile);
            for (String nodeId : nodeIdList) {
                try {
                    // Non-numeric lines become node id 0. A PSTException skips only that id.
                    PSTMessage pstMessage = (PSTMessage) PSTObject.detectAndLoadPSTObject(pstFile, NumberUtils.toLong(nodeId));
                    saveAttachedFile(pstMessage, keyFile.getAbsoluteFile().getParentFile());
                } catch (PSTException e) {

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void processFolder(PSTFolder folder) throws PSTException, IOException {
        // Recurses into subfolders depth-first before reading this folder's own messages.
        if (folder.hasSubfolders()) {
            Vector<PSTFolder> childFolders = folder.getSubFolders();
            for (PSTFolder childFolder : childFolders) {
                processFolder(childFolder);
            }
        }

        if (folder.getContentCount() > 0) {
            // The loop only advances the folder's child cursor to the end. The messages themselves
            // are not used.
            PSTMessage email = (PSTMessage) folder.getNextChild();
            while (email != null) {
                email = (PSTMessage) folder.getNextChild();
            }
        }
    }

    private List<String> createInfoList(PSTMessage email) {
        List<String> dataList = new ArrayList<>();

        dataList.add(email.getSubject());
        // The field order is fixed: subject, modification time twice in seconds, creation time,
        // node id twice, subject, sender, received-by twice, and the attachment names.
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getCreationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getDescriptorNodeId()));
        dataList.add(String.valueOf(email.getDescriptorNodeId()));
        dataList.add(email.getSubject());
        dataList.add(email.getSenderEmailAddress());
        dataList.add(email.getReceivedByAddress());
        dataList.add(email.getReceivedByAddress());
        dataList.add(attachedFileList(email));

        return dataList;
    }

    private String attachedFileList(PSTMessage email) {
        int numberOfAttachments = email.getNumberOfAttachments();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < numberOfAttachments; i++) {
            PSTAttachment attach = null;
            try {
                attach = email.getAttachment(i);
                String filename = attach.getLongFilename();
                // The long file name is preferred, and the short name is used when it is blank.
                if (StringUtils.isBlank(filename)) {
                    filename = attach.getFilename();
                }

                // The separator goes only between names. Attachments that fail to load are left
                // out.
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

    private List<String> createDeltaList(PSTMessage email) {
        List<String> dataList = new ArrayList<>();

        // Order: modification time twice in seconds, then the node id.
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getLastModificationTime().getTime() / 1000));
        dataList.add(String.valueOf(email.getDescriptorNodeId()));

        return dataList;
    }

    private void saveAttachedFile(PSTMessage email, File folder) {
        int numberOfAttachments = email.getNumberOfAttachments();
        if (numberOfAttachments == 0)
            return;

        // Attachments go into a subfolder named after the message's node id, e.g.
        // folder/12345/report.pdf.
        String nodeId = String.valueOf(email.getDescriptorNodeId());

        for (int i = 0; i < numberOfAttachments; i++) {
            PSTAttachment attach = null;
            byte[] buffer = null;
            InputStream attachmentStream = null;
            FileOutputStream out = null;

            try {
                attach = email.getAttachment(i);
                attachmentStream = attach.getFileInputStream();
                String filename = attach.getLongFilename();
                // Only an empty long name falls back here. A whitespace-only name is kept as is.
                if (filename.isEmpty()) {
                    filename = attach.getFilename();
                }
                // getName strips directory parts, so the file stays inside the node folder.
                // openOutputStream creates missing parent folders.
                out = FileUtils.openOutputStream(FileUtils.getFile(folder, nodeId, FilenameUtils.getName(filename)));

                // Copies in 8176-byte chunks until read returns -1.
                int bufferSize = 8176;
                buffer = new byte[bufferSize];
                int count = attachmentStream.read(buffer);

                while (count != -1) {
                    out.write(buffer, 0, count);
                    count = attachmentStream.read(buffer);
                }

            } catch (PSTException e) {
            } catch (IOException e) {
            } finally {
                // Both streams are closed after every attachment, even on failure, and the next
                // attachment is still tried.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(attachmentStream);
            }
        }
    }
}
