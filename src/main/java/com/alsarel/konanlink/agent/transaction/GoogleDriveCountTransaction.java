/*
 * Serves the kms_googledrive_count transaction. createTask builds a GoogleDriveCountTask over a
 * new GoogleDriveConnector made from the request's auth key, and createResCount puts a single
 * total into a ResGoogleDriveCount.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.GoogleDriveConnector;
import com.alsarel.konanlink.agent.task.thirdparty.count.CountTask;
import com.alsarel.konanlink.agent.task.thirdparty.count.GoogleDriveCountTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.request.ReqGoogleDriveCount;
import com.alsarel.search.agent.transaction.response.ResGoogleDriveCount;

@Transaction(name = "kms_googledrive_count")
public class GoogleDriveCountTransaction extends CountTransaction<ReqGoogleDriveCount, ResGoogleDriveCount> {
    @Override
    protected CountTask createTask(ReqGoogleDriveCount reqCount) {
        // Only the auth key is read from the request; the count task gets no offset or limit.
        return new GoogleDriveCountTask(new GoogleDriveConnector(reqCount.getAuthKey()), this);
    }

    @Override
    protected ResGoogleDriveCount createResCount(int totalCount) {
        ResGoogleDriveCount resCount = new ResGoogleDriveCount();
        resCount.setTotalCount(totalCount);
        return resCount;
    }
}
