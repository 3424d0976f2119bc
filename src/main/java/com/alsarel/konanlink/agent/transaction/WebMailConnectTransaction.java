/*
 * Adapts a webmail connect request to the shared connect flow: the request's auth key builds a
 * WebMailConnector wrapped in a ConnectTask, and the boolean outcome is packed into a
 * ResWebMailConnect.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.connector.WebMailConnector;
import com.alsarel.konanlink.agent.task.thirdparty.ConnectTask;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.transaction.request.ReqWebMailConnect;
import com.alsarel.search.agent.transaction.response.ResWebMailConnect;

@Transaction(name = "kms_webmail_connect")
public class WebMailConnectTransaction extends ConnectTransaction<ReqWebMailConnect, ResWebMailConnect> {

	@Override
	protected ConnectTask createTask(ReqWebMailConnect reqConnect) {
		// A new connector is built for each request from its auth key, and this transaction is
		// handed to the task.
		return new ConnectTask<WebMailConnector>(new WebMailConnector(reqConnect.getAuthKey()), this);
	}

	@Override
	protected ResWebMailConnect createResConnect(boolean isConnect) {
		ResWebMailConnect resConnect = new ResWebMailConnect();
		resConnect.setConnect(isConnect);
		return resConnect;
	}
}
