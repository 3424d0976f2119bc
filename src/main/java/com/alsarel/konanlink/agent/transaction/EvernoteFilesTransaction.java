/*
 * Serves the kms_evernote_files transaction through FilesTransaction, with NoteInfo items where
 * the Dropbox and Google Drive versions use FileInfo. createTask turns the auth key, key list and
 * root path into an EvernoteFilesTask, and createResFiles wraps the NoteInfo list into a
 * ResEvernoteFiles.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.EvernoteConnector;
import com.alsarel.konanlink.agent.task.thirdparty.files.EvernoteFilesTask;
import com.alsarel.konanlink.agent.task.thirdparty.files.FilesTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.NoteInfo;
import com.alsarel.search.agent.transaction.request.ReqEvernoteFiles;
import com.alsarel.search.agent.transaction.response.ResEvernoteFiles;

import java.util.List;

@Transaction(name = "kms_evernote_files")
public class EvernoteFilesTransaction extends FilesTransaction<ReqEvernoteFiles, ResEvernoteFiles, NoteInfo> {
    @Override
    protected FilesTask createTask(ReqEvernoteFiles reqEvernoteFiles) {
        // Each call makes its own EvernoteConnector from the auth key and hands this transaction
        // to the task.
        return new EvernoteFilesTask(new EvernoteConnector(reqEvernoteFiles.getAuthKey()), reqEvernoteFiles.getKeyList(), reqEvernoteFiles.getRootPath(), this);
    }

    @Override
    protected ResEvernoteFiles createResFiles(List<NoteInfo> result) {
        ResEvernoteFiles resEvernoteFiles = new ResEvernoteFiles();
        resEvernoteFiles.setItemList(result);
        return resEvernoteFiles;
    }
}
