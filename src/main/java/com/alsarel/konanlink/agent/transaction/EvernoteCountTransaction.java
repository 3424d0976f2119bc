/*
 * Serves the kms_evernote_count transaction. createTask builds an EvernoteCountTask over a new
 * EvernoteConnector made from the request's auth key, and createResCount puts a single total into
 * a ResEvernoteCount.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.EvernoteConnector;
import com.alsarel.konanlink.agent.task.thirdparty.count.CountTask;
import com.alsarel.konanlink.agent.task.thirdparty.count.EvernoteCountTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.request.ReqEvernoteCount;
import com.alsarel.search.agent.transaction.response.ResEvernoteCount;

@Transaction(name = "kms_evernote_count")
public class EvernoteCountTransaction extends CountTransaction<ReqEvernoteCount, ResEvernoteCount> {
    @Override
    protected CountTask createTask(ReqEvernoteCount reqCount) {
        // Only the auth key is read from the request; unlike the delta tasks, the count task gets
        // no offset or limit.
        return new EvernoteCountTask(new EvernoteConnector(reqCount.getAuthKey()), this);
    }

    @Override
    protected ResEvernoteCount createResCount(int totalCount) {
        ResEvernoteCount resCount = new ResEvernoteCount();
        resCount.setTotalCount(totalCount);
        return resCount;
    }
}
