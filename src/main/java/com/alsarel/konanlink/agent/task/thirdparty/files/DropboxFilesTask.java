/*
 * Turns a list of Dropbox paths into FileInfo records, downloading document files into a local
 * folder. doFiles walks the keys in order and calls downloadFile for each. downloadFile reads the
 * entry's metadata and streams the content into a file under rootPath when isDocumentFile accepts
 * the name; otherwise it only reads photo coordinates and looks up an address. createFileInfo then
 * copies the metadata fields.
 */
package com.alsarel.konanlink.agent.task.thirdparty.files;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.alsarel.konanlink.agent.api.manager.AddressApiManager;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.utils.InfoUtils;
import com.alsarel.search.agent.transaction.info.FileInfo;
import com.alsarel.search.agent.transaction.info.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DropboxFilesTask extends FilesTask<FileInfo, DbxClient> {

    public DropboxFilesTask(Connector connector, List<String> keyList, String rootPath, OnCompleteListener completeListener) {
        super(connector, keyList, rootPath, completeListener);
    }

    @Override
    protected List<FileInfo> doFiles(DbxClient connector, List<String> keyList, String rootPath) throws TPCException {
        List<FileInfo> fileInfoList = new ArrayList<>();

        // Keys that yield null are left out, so the list can be shorter than keyList and does not
        // show which keys failed.
        for (String key : keyList) {
            FileInfo fileInfo = downloadFile(connector, key, rootPath);
            if (fileInfo != null) {
                fileInfoList.add(fileInfo);
            }
        }

        return fileInfoList;
    }

    public FileInfo downloadFile(DbxClient dbxClient, String key, String rootPath) {
        FileOutputStream outputStream = null;
        try {
            // A null entry ends this key with null. Any exception in the block is caught below and
            // also gives null, so one bad key never stops the loop in doFiles.
            DbxEntry dbxEntry = dbxClient.getMetadata(key, true);
            if (dbxEntry == null) {
                return null;
            }

            ImageInfo imageInfo = new ImageInfo();

            // The local file is named with the current time in milliseconds, placed under
            // rootPath.
            File saveFile = FileUtils.getFile(rootPath, String.valueOf(Calendar.getInstance().getTimeInMillis()));
            if (isDocumentFile(dbxEntry.name)) {
                outputStream = new FileOutputStream(saveFile);
                dbxClient.getFile(key, null, outputStream);
            } else {
                // For other entries nothing is downloaded. The address lookup runs only when both
                // photoInfo and its location are present.
                DbxEntry.File file = dbxEntry.asFile();
                if (file.photoInfo != null
                        && file.photoInfo.location != null) {
                    // Coordinates are joined latitude first, e.g. 37.5 and 127.0 give
                    // "37.5,127.0", which is also the string passed to reqAddress.
                    String location = String.format("%s,%s", file.photoInfo.location.latitude, file.photoInfo.location.longitude);
                    imageInfo.setCoordinates(location);
                    imageInfo.setAddress(new AddressApiManager().reqAddress(location, InfoUtils.getLanguage()));
                    imageInfo.setResolution("");
                }
            }

            return createFileInfo(dbxEntry.asFile(), saveFile.getPath(), imageInfo);
        } catch (Exception e) {
            return null;
        } finally {
            // closeQuietly accepts the null stream left by the non-document branch and swallows
            // close errors.
            IOUtils.closeQuietly(outputStream);
        }
    }

    private FileInfo createFileInfo(DbxEntry.File file, String saveFilename, ImageInfo imageInfo) {
        FileInfo fileInfo = new FileInfo();

        // Milliseconds become seconds by integer division, e.g. 1500 becomes 1; access and modify
        // time reuse the same lastModified value.
        fileInfo.setCreateTime(file.lastModified.getTime() / 1000l);
        // Folder key and folder path are both the parent of the Dropbox path, e.g. "/a/b.txt"
        // gives "/a".
        fileInfo.setFolderKey(FileUtils.getFile(file.path).getParent());
        fileInfo.setFolderPath(FileUtils.getFile(file.path).getParent());
        fileInfo.setFileSize(file.numBytes);
        fileInfo.setFileName(file.name);
        fileInfo.setFileExt(FilenameUtils.getExtension(file.name));

        fileInfo.setSaveFilename(saveFilename);
        fileInfo.setAccessTime(file.lastModified.getTime() / 1000l);
        fileInfo.setModifyTime(file.lastModified.getTime() / 1000l);
        fileInfo.setKey(file.path);
        fileInfo.setImageInfo(imageInfo);

        return fileInfo;
    }
}
