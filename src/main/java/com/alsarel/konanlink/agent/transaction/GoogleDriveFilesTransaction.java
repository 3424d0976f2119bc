/*
 * Serves the kms_googledrive_files transaction through FilesTransaction. createTask turns the
 * request's auth key, key list and root path into a GoogleDriveFilesTask over a new
 * GoogleDriveConnector, and createResFiles wraps a FileInfo list into a ResGoogleDriveFiles.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.GoogleDriveConnector;
import com.alsarel.konanlink.agent.task.thirdparty.files.FilesTask;
import com.alsarel.konanlink.agent.task.thirdparty.files.GoogleDriveFilesTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.FileInfo;
import com.alsarel.search.agent.transaction.request.ReqGoogleDriveFiles;
import com.alsarel.search.agent.transaction.response.ResGoogleDriveFiles;

import java.util.List;

@Transaction(name = "kms_googledrive_files")
public class GoogleDriveFilesTransaction extends FilesTransaction<ReqGoogleDriveFiles, ResGoogleDriveFiles, FileInfo> {

    @Override
    protected FilesTask createTask(ReqGoogleDriveFiles reqGoogleDriveFiles) {
        // The key list and root path go to the task as read from the request, and this transaction
        // is handed over with them.
        return new GoogleDriveFilesTask(new GoogleDriveConnector(reqGoogleDriveFiles.getAuthKey()), reqGoogleDriveFiles.getKeyList(), reqGoogleDriveFiles.getRootPath(), this);
    }

    @Override
    protected ResGoogleDriveFiles createResFiles(List<FileInfo> result) {
        ResGoogleDriveFiles resGoogleDriveFiles = new ResGoogleDriveFiles();
        resGoogleDriveFiles.setItemList(result);
        return resGoogleDriveFiles;
    }
}
