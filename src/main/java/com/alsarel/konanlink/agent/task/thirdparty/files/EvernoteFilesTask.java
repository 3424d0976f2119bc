package com.alsarel.konanlink.agent.task.thirdparty.files;

import com.evernote.clients.NoteStoreClient;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.TException;
import com.alsarel.konanlink.agent.api.manager.AddressApiManager;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;
import com.alsarel.konanlink.agent.utils.InfoUtils;
import com.alsarel.search.agent.transaction.info.AttachInfo;
import com.alsarel.search.agent.transaction.info.ImageInfo;
import com.alsarel.search.agent.transaction.info.NoteInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Fetches Evernote notes by GUID, writes each note's body and attachments under rootPath, and
 * returns one NoteInfo per key.
 */
public class EvernoteFilesTask extends FilesTask<NoteInfo, NoteStoreClient> {

    public EvernoteFilesTask(Connector connector, List<String> keyList, String rootPath, OnCompleteListener completeListener) {
        super(connector, keyList, rootPath, completeListener);
    }

    @Override
    protected List<NoteInfo> doFiles(NoteStoreClient client, List<String> keyList, String rootPath) throws TPCException {
        List<NoteInfo> noteInfoList = new ArrayList<>();

        // The first failing key aborts the whole batch. EDAMUserException becomes
        // TPCUnauthorizeException, and every other client or file error becomes TPCException.
        for (String key : keyList) {
            try {

                // The four flags request content, resource data, recognition and alternate data,
                // so the resource bodies read below are populated.
                Note note = client.getNote(key, true, true, true, true);

                String notebookName = client.getNotebook(note.getNotebookGuid()).getName();

                String contentFilePath = saveContent(rootPath, note.getContent());
                noteInfoList.add(createFileInfo(notebookName, note, contentFilePath, rootPath));
            } catch (EDAMUserException e) {
                throw new TPCUnauthorizeException(e);
            } catch (IOException | TException | EDAMNotFoundException | EDAMSystemException e) {
                throw new TPCException(e);
            }
        }

        return noteInfoList;
    }

    private String saveContent(String rootPath, String contentString) throws IOException {
        // The name is the current epoch milliseconds plus ".html", e.g. 1234567890123.html.
        File saveFile = FileUtils.getFile(rootPath, String.format("%d.html", Calendar.getInstance().getTimeInMillis()));
        FileUtils.writeStringToFile(saveFile, contentString);

        return saveFile.getPath();
    }

    private NoteInfo createFileInfo(String notebookName, Note note, String saveFilename, String rootPath) {
        NoteInfo noteInfo = new NoteInfo();
        noteInfo.setTitle(note.getTitle());
        // Evernote times are in milliseconds and are stored as seconds, e.g. 1500000000123 becomes
        // 1500000000.
        noteInfo.setCreateTime(note.getCreated() / 1000l);
        noteInfo.setFolderKey(note.getNotebookGuid());
        noteInfo.setFolderPath(notebookName);
        noteInfo.setSaveFilename(saveFilename);
        // There is no separate access time, so the update time is used for both fields.
        noteInfo.setAccessTime(note.getUpdated() / 1000l);
        noteInfo.setModifyTime(note.getUpdated() / 1000l);
        noteInfo.setKey(note.getGuid());

        List<Resource> resources = note.getResources();
        // A note without resources leaves the attachment list unset rather than empty.
        if (resources != null) {
            List<AttachInfo> attachInfoList = new ArrayList<>();
            noteInfo.setAttachedFileList(attachInfoList);

            for (Resource resource : resources) {

                // Inactive resources and resources without a file name produce no AttachInfo.
                if (!resource.isActive()) {
                    continue;
                }

                ResourceAttributes attributes = resource.getAttributes();
                if (attributes == null || attributes.getFileName() == null) {
                    continue;
                }

                ImageInfo imageInfo = new ImageInfo();
                // Any MIME type containing "image" qualifies, e.g. "image/png".
                if (resource.getMime().contains("image")) {
                    imageInfo.setResolution(String.format("%dx%d", resource.getWidth(), resource.getHeight()));
                    double latitude = attributes.getLatitude();
                    double longitude = attributes.getLongitude();
                    // Coordinates of exactly 0,0 count as absent, so no address lookup is made for
                    // them.
                    if (latitude != 0 || longitude != 0) {
                        String location = String.format("%f, %f", attributes.getLatitude(), attributes.getLongitude());
                        imageInfo.setCoordinates(location);
                        imageInfo.setAddress(new AddressApiManager().reqAddress(location, InfoUtils.getLanguage()));
                    }
                }

                // Data is stored under the resource GUID with no extension. The original name and
                // extension are kept only in AttachInfo.
                File saveFile = FileUtils.getFile(rootPath, resource.getGuid());

                byte[] resourceData = resource.getData().getBody();
                // A write failure drops only this attachment, and the note is still returned.
                try {
                    FileUtils.writeByteArrayToFile(saveFile, resourceData);

                    AttachInfo attach = new AttachInfo();
                    attach.setFileSize(resource.getData().getSize());
                    attach.setFileName(attributes.getFileName());
                    attach.setFileExt(FilenameUtils.getExtension(attributes.getFileName()));
                    attach.setSaveFileName(saveFile.getPath());

                    attach.setKey(resource.getGuid());
                    attach.setImageInfo(imageInfo);

                    attachInfoList.add(attach);

                } catch (IOException e) {

                }
            }
        }

        return noteInfo;
    }
}
