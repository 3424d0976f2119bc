/*
 * Serves the kms_googledrive_delta transaction by plugging a Google Drive task and response into
 * DeltaTransaction. createTask builds a GoogleDriveDeltaTask from the request's auth key, offset
 * and limit, and createResDelta packs a DeltaInfo list and its count into a ResGoogleDriveDelta.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.GoogleDriveConnector;
import com.alsarel.konanlink.agent.task.thirdparty.delta.DeltaTask;
import com.alsarel.konanlink.agent.task.thirdparty.delta.GoogleDriveDeltaTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.DeltaInfo;
import com.alsarel.search.agent.transaction.request.ReqGoogleDriveDelta;
import com.alsarel.search.agent.transaction.response.ResGoogleDriveDelta;

import java.util.List;

@Transaction(name = "kms_googledrive_delta")
public class GoogleDriveDeltaTransaction extends DeltaTransaction<ReqGoogleDriveDelta, ResGoogleDriveDelta> {
    @Override
    protected DeltaTask createTask(ReqGoogleDriveDelta reqDelta) {
        // A new GoogleDriveConnector is built from the auth key on every call, and this
        // transaction is handed to the task along with the paging values.
        return new GoogleDriveDeltaTask(new GoogleDriveConnector(reqDelta.getAuthKey()), reqDelta.getOffset(), reqDelta.getLimit(), this);
    }

    @Override
    protected ResGoogleDriveDelta createResDelta(List<DeltaInfo> result, int resultCount) {
        ResGoogleDriveDelta resDelta = new ResGoogleDriveDelta();
        resDelta.setDeltaInfoList(result);
        resDelta.setResultCount(resultCount);
        return resDelta;
    }
}
