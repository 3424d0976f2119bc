package com.alsarel.konanlink.agent.task.thirdparty.files;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.alsarel.konanlink.agent.api.manager.AddressApiManager;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.utils.InfoUtils;
import com.alsarel.search.agent.transaction.info.FileInfo;
import com.alsarel.search.agent.transaction.info.ImageInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Downloads Drive files by id and describes each one with its folder path, times and image
 * metadata.
 */
public class GoogleDriveFilesTask extends FilesTask<FileInfo, Drive> {

    public GoogleDriveFilesTask(Connector connector, List<String> keyList, String rootPath, OnCompleteListener completeListener) {
        super(connector, keyList, rootPath, completeListener);
    }

    @Override
    protected List<FileInfo> doFiles(Drive drive, List<String> fileIdList, String rootPath) throws TPCException {
        List<FileInfo> fileInfoList = new ArrayList<>();
        // The first failing id aborts the batch with TPCException.
        for (String fileId : fileIdList) {
            try {
                fileInfoList.add(downloadFile(drive, fileId, rootPath));
            } catch (Exception e) {
                throw new TPCException(e);
            }
        }

        return fileInfoList;
    }

    private FileInfo downloadFile(Drive drive, String fileId, String rootPath) throws TPCException, IOException {
        // The same Get request serves both the metadata fetch and the optional media download.
        Drive.Files.Get get = drive.files().get(fileId);
        File file = get.execute();

        String saveFileName = "";
        // Only files accepted by isDocumentFile are downloaded. All others keep an empty save
        // name.
        if (isDocumentFile(file.getOriginalFilename())) {
            // The saved name is the current epoch milliseconds, with no extension.
            java.io.File saveFile = FileUtils.getFile(rootPath, String.valueOf(Calendar.getInstance().getTimeInMillis()));
            try (FileOutputStream outputStream = FileUtils.openOutputStream(saveFile)) {
                get.executeMediaAndDownloadTo(outputStream);
            }
            saveFileName = saveFile.getPath();
        }

        return createFileInfo(drive, file, saveFileName);
    }

    private FileInfo createFileInfo(Drive drive, File file, String saveFileName) throws TPCException {
        FileInfo fileInfo = new FileInfo();

        fileInfo.setFileSize(file.getFileSize());
        fileInfo.setFileExt(file.getFileExtension());
        fileInfo.setFileName(file.getTitle());
        fileInfo.setKey(file.getId());

        // The folder path and the folder key both follow only the first parent reference.
        fileInfo.setFolderPath(getFolderPath(drive, file));
        File parent = getParentFolder(drive, file);
        fileInfo.setFolderKey(parent == null ? null : parent.getId());

        fileInfo.setSaveFilename(saveFileName);

        // Drive times are in milliseconds and are stored as seconds.
        fileInfo.setCreateTime(file.getCreatedDate().getValue() / 1000l);
        fileInfo.setAccessTime(file.getModifiedDate().getValue() / 1000l);
        fileInfo.setModifyTime(file.getModifiedDate().getValue() / 1000l);

        fileInfo.setImageInfo(createImageInfo(file));

        return fileInfo;
    }

    private String getFolderPath(Drive drive, File file) {

        Stack<String> folderStack = new Stack<>();

        try {
            // Walks upward from the file, so the outermost folder ends up on top of the stack.
            while ((file = getParentFolder(drive, file)) != null) {
                folderStack.push(file.getTitle());
            }
        } catch (Exception e) {
            // Any error during the walk yields "/" instead of a partial path.
            return "/";
        }

        String folderPath = null;
        // Pops outermost first. For example, "Docs" inside "Work" gives "/Work/Docs", and a file
        // with no parents gives "/".
        while (folderStack.size() > 0) {
            if (StringUtils.isEmpty(folderPath)) {
                folderPath = String.format("/%s", folderStack.pop());
            } else {
                folderPath = String.format("%s/%s", folderPath, folderStack.pop());
            }
        }

        return folderPath == null ? "/" : folderPath;
    }

    /**
     * Returns null when there is no parent or the lookup fails, which ends the walk in
     * getFolderPath.
     */
    private File getParentFolder(Drive drive, File file) {
        if (file.getParents() == null || file.getParents().size() == 0) {
            return null;
        }

        ParentReference parent = file.getParents().get(0);
        try {
            return drive.files().get(parent.getId()).execute();
        } catch (IOException e) {
            return null;
        }
    }

    private ImageInfo createImageInfo(File file) {
        ImageInfo imageInfo = new ImageInfo();

        // Missing metadata throws inside the try and leaves the resolution unset. Non-images get
        // an empty ImageInfo.
        try {
            File.ImageMediaMetadata imageMediaMetadata
                    = file.getImageMediaMetadata();
            imageInfo.setResolution(String.format("%dx%d", imageMediaMetadata.getWidth(), imageMediaMetadata.getHeight()));
        } catch (Exception e) {

        }

        try {
            File.ImageMediaMetadata.Location location = file.getImageMediaMetadata().getLocation();
            // Coordinates are joined with a comma and no space.
            String loc = String.format("%s,%s", location.getLatitude(), location.getLongitude());
            imageInfo.setCoordinates(loc);
            imageInfo.setAddress(new AddressApiManager().reqAddress(loc, InfoUtils.getLanguage()));
        } catch (Exception e) {

        }

        return imageInfo;
    }

}
