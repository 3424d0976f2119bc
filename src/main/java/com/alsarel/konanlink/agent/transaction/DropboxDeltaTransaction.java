/*
 * Serves the kms_dropbox_delta transaction by plugging a Dropbox task and response into
 * DeltaTransaction. createTask builds a DropboxDeltaTask from the request's auth key, offset and
 * limit, and createResDelta packs a DeltaInfo list and its count into a ResDropboxDelta.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.DropboxConnector;
import com.alsarel.konanlink.agent.task.thirdparty.delta.DeltaTask;
import com.alsarel.konanlink.agent.task.thirdparty.delta.DropboxDeltaTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.DeltaInfo;
import com.alsarel.search.agent.transaction.request.ReqDropboxDelta;
import com.alsarel.search.agent.transaction.response.ResDropboxDelta;

import java.util.List;

@Transaction(name = "kms_dropbox_delta")
public class DropboxDeltaTransaction extends DeltaTransaction<ReqDropboxDelta, ResDropboxDelta> {
    @Override
    protected DeltaTask createTask(ReqDropboxDelta reqDelta) {
        // A new DropboxConnector is built from the auth key on every call, and this transaction is
        // handed to the task along with the paging values.
        return new DropboxDeltaTask(new DropboxConnector(reqDelta.getAuthKey()), reqDelta.getOffset(), reqDelta.getLimit(), this);
    }

    @Override
    protected ResDropboxDelta createResDelta(List<DeltaInfo> result, int resultCount) {
        ResDropboxDelta resDelta = new ResDropboxDelta();
        resDelta.setDeltaInfoList(result);
        resDelta.setResultCount(resultCount);
        return resDelta;
    }
}
