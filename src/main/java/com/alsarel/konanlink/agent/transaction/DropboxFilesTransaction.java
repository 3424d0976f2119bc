/*
 * Serves the kms_dropbox_files transaction through FilesTransaction. createTask turns the
 * request's auth key, key list and root path into a DropboxFilesTask over a new DropboxConnector,
 * and createResFiles wraps a FileInfo list into a ResDropboxFiles.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.DropboxConnector;
import com.alsarel.konanlink.agent.task.thirdparty.files.DropboxFilesTask;
import com.alsarel.konanlink.agent.task.thirdparty.files.FilesTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.FileInfo;
import com.alsarel.search.agent.transaction.request.ReqDropboxFiles;
import com.alsarel.search.agent.transaction.response.ResDropboxFiles;

import java.util.List;

@Transaction(name = "kms_dropbox_files")
public class DropboxFilesTransaction extends FilesTransaction<ReqDropboxFiles, ResDropboxFiles, FileInfo> {
    @Override
    protected FilesTask createTask(ReqDropboxFiles reqDropboxFiles) {
        // The key list and root path go to the task as read from the request, and this transaction
        // is handed over with them.
        return new DropboxFilesTask(new DropboxConnector(reqDropboxFiles.getAuthKey()), reqDropboxFiles.getKeyList(), reqDropboxFiles.getRootPath(), this);
    }

    @Override
    protected ResDropboxFiles createResFiles(List<FileInfo> result) {
        ResDropboxFiles resDropboxFiles = new ResDropboxFiles();
        resDropboxFiles.setItemList(result);
        return resDropboxFiles;
    }
}
