package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.DropboxConnector;
import com.alsarel.konanlink.agent.task.thirdparty.count.CountTask;
import com.alsarel.konanlink.agent.task.thirdparty.count.DropboxCountTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.request.ReqDropboxCount;
import com.alsarel.search.agent.transaction.response.ResDropboxCount;

@Transaction(name = "kms_dropbox_count")
public class DropboxCountTransaction extends CountTransaction<ReqDropboxCount, ResDropboxCount> {

    @Override
    protected CountTask createTask(ReqDropboxCount reqCount) {
        return new DropboxCountTask(new DropboxConnector(reqCount.getAuthKey()), this);
    }

    @Override
    protected ResDropboxCount createResCount(int totalCount) {
        ResDropboxCount resCount = new ResDropboxCount();
        resCount.setTotalCount(totalCount);

        return resCount;
    }
}
