package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.service.KISService;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.constant.TransactionConst;
import com.alsarel.search.agent.transaction.MessageTransaction;

/**
 * 웹 API 에 디바이스의 인덱싱 상태를 알림 (opcode 667)
 */
@Transaction(name = TransactionConst.UPDATE_INDEXING_STATUS)
public class UpdateIndexingStatusTransaction extends MessageTransaction {
    @Override
    protected Object onReqMessage(Object requestTransaction) {
        return null;
    }

    @Override
    public String reqMessage(String transactionName, String deviceKey, String reqMessage) {
        return KISService.getInstance().updateWasIndexingStatus(deviceKey);
    }
}
