package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.MessageTransaction;

@Transaction(names = {"kms_search", "kms_getfileinfo",
        "kms_getlasttimestamptoindexing", "kms_setindexing",
        "kms_getindexingstatus", "kms_getindexingfolders",
        "kms_getindexingdiskdrives", "kms_getindexingformat",
        "kms_setindexingformat", "kms_setindexingfolders",
        "kms_getindexedcount", "kms_set_indexingmethod",
        "kms_get_indexingmethod", "kms_canconnect"
})
public class CallToKISTransaction extends MessageTransaction<String, String> {

    @Override
    public String reqMessage(String transactionName, String deviceKey, String reqMessage) throws KMSException {
        return KMSServer.getInstance().requestToKISByCall(reqMessage);
    }

    @Override
    protected String onReqMessage(String reqMessage) throws KMSException {
        return KMSServer.getInstance().requestToKISByCall(reqMessage);
    }
}
