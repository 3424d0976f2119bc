/*
 * Adapts a webmail delta request to the shared delta flow: a WebMailDeltaTask gets a connector
 * built from the auth key plus the request's offset and limit, and the delta list and its count
 * are returned in a ResWebMailDelta.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.WebMailConnector;
import com.alsarel.konanlink.agent.task.thirdparty.delta.DeltaTask;
import com.alsarel.konanlink.agent.task.thirdparty.delta.WebMailDeltaTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.info.DeltaInfo;
import com.alsarel.search.agent.transaction.request.ReqWebMailDelta;
import com.alsarel.search.agent.transaction.response.ResWebMailDelta;

import java.util.List;

@Transaction(name = "kms_webmail_delta")
public class WebMailDeltaTransaction extends DeltaTransaction<ReqWebMailDelta, ResWebMailDelta> {

	@Override
	protected DeltaTask createTask(ReqWebMailDelta reqDelta) {
		// Offset and limit are passed through unchecked, so the paging bounds are whatever the
		// caller sent.
		return new WebMailDeltaTask(new WebMailConnector(reqDelta.getAuthKey())
				, reqDelta.getOffset()
				, reqDelta.getLimit()
				, this);
	}

	@Override
	protected ResWebMailDelta createResDelta(List<DeltaInfo> result, int resultCount) {
		ResWebMailDelta resDelta = new ResWebMailDelta();
		resDelta.setDeltaInfoList(result);
		resDelta.setResultCount(resultCount);
		return resDelta;
	}
}
