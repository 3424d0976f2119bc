/*
 * Adapts a webmail files request to the shared files flow: a WebMailFilesTask gets a connector
 * made from the auth key plus the requested key list and root path, and the MailInfo items it
 * yields are returned in a ResWebMailFiles.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.WebMailConnector;
import com.alsarel.konanlink.agent.task.thirdparty.files.FilesTask;
import com.alsarel.konanlink.agent.task.thirdparty.files.WebMailFilesTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.MailInfo;
import com.alsarel.search.agent.transaction.request.ReqWebMailFiles;
import com.alsarel.search.agent.transaction.response.ResWebMailFiles;

import java.util.List;

@Transaction(name = "kms_webmail_files")
public class WebMailFilesTransaction extends FilesTransaction<ReqWebMailFiles, ResWebMailFiles, MailInfo> {

	@Override
	protected FilesTask createTask(ReqWebMailFiles reqWebMailFiles) {
		// Key list and root path come straight from the request, and this transaction is passed
		// along to the task.
		return new WebMailFilesTask(new WebMailConnector(reqWebMailFiles.getAuthKey()), reqWebMailFiles.getKeyList(),reqWebMailFiles.getRootPath(), this);
	}

	@Override
	protected ResWebMailFiles createResFiles(List<MailInfo> result) {
		ResWebMailFiles resWebMailFiles = new ResWebMailFiles();
		resWebMailFiles.setItemList(result);
		return resWebMailFiles;
	}
}
