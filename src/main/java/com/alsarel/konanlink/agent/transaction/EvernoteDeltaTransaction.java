/*
 * Serves the kms_evernote_delta transaction by plugging an Evernote task and response into
 * DeltaTransaction. createTask builds an EvernoteDeltaTask from the request's auth key, offset and
 * limit, and createResDelta packs a DeltaInfo list and its count into a ResEvernoteDelta.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.EvernoteConnector;
import com.alsarel.konanlink.agent.task.thirdparty.delta.DeltaTask;
import com.alsarel.konanlink.agent.task.thirdparty.delta.EvernoteDeltaTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.DeltaInfo;
import com.alsarel.search.agent.transaction.request.ReqEvernoteDelta;
import com.alsarel.search.agent.transaction.response.ResEvernoteDelta;

import java.util.List;

@Transaction(name = "kms_evernote_delta")
public class EvernoteDeltaTransaction extends DeltaTransaction<ReqEvernoteDelta, ResEvernoteDelta> {
    @Override
    protected DeltaTask createTask(ReqEvernoteDelta reqDelta) {
        // A new EvernoteConnector is built from the auth key on every call, and this transaction
        // is handed to the task along with the paging values.
        return new EvernoteDeltaTask(new EvernoteConnector(reqDelta.getAuthKey()), reqDelta.getOffset(), reqDelta.getLimit(), this);
    }

    @Override
    protected ResEvernoteDelta createResDelta(List<DeltaInfo> result, int resultCount) {
        ResEvernoteDelta resDelta = new ResEvernoteDelta();
        resDelta.setDeltaInfoList(result);
        resDelta.setResultCount(resultCount);
        return resDelta;
    }
}
