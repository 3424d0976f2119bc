/*
 * Adapts a webmail count request to the shared count flow: a WebMailCountTask is built around a
 * connector made from the request's auth key, and the resulting total is wrapped in a
 * ResWebMailCount.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.WebMailConnector;
import com.alsarel.konanlink.agent.task.thirdparty.count.CountTask;
import com.alsarel.konanlink.agent.task.thirdparty.count.WebMailCountTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.request.ReqWebMailCount;
import com.alsarel.search.agent.transaction.response.ResWebMailCount;

@Transaction(name = "kms_webmail_count")
public class WebMailCountTransaction extends CountTransaction<ReqWebMailCount, ResWebMailCount> {

	@Override
	protected CountTask createTask(ReqWebMailCount reqCount) {
		return new WebMailCountTask(new WebMailConnector(reqCount.getAuthKey()),this);
	}

	@Override
	protected ResWebMailCount createResCount(int totalCount) {
		ResWebMailCount resCount = new ResWebMailCount();
		// The total is stored unchanged, with no range check made here.
		resCount.setTotalCount(totalCount);
		return resCount;
	}
}
