/*
 * Answers kms_getentrycount by adding up the entryCount DWORD of each indexer registry subkey
 * whose devicekey and target equal the request's, compared in lower case, and returns the total as
 * a string.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.request.ReqEntryCount;
import com.alsarel.search.agent.transaction.response.ResEntryCount;

@Transaction(name = "kms_getentrycount")
public class EntryCountTransaction extends MessageTransaction<ReqEntryCount, ResEntryCount> {
    @Override
    protected ResEntryCount onReqMessage(ReqEntryCount reqEntryCount) throws KMSException {
        // -1 means no subkey matched; the first match replaces it with 0 plus that subkey's count,
        // so -1 is answered only when nothing matches.
        long entryCount = -1;
        try {
            String deviceKey = reqEntryCount.getDeviceKey().toLowerCase();
            String target = reqEntryCount.getTarget().toLowerCase();
            String[] listSubKey = KMSProperty.readSubKeys("HKCU\\Software\\KonanLink\\KIS\\Indexers");
            for (String subKey : listSubKey) {
                String comDeviceKey = KMSProperty.readString(subKey, "devicekey");
                comDeviceKey = comDeviceKey.toLowerCase();
                if(comDeviceKey == null || comDeviceKey.equals(deviceKey)) {
                    String comTarget = KMSProperty.readString(subKey, "target");
                    comTarget = comTarget.toLowerCase();
                    if(comTarget == null || comTarget.equals(target)) {
                        // Example: matching subkeys with counts 5 and 7 give max(-1,0)+5=5, then
                        // 5+7=12, answered as "12".
                        entryCount = Math.max(entryCount, 0) + KMSProperty.readDWord(subKey, "entryCount");
                    }
                }
            }
            ResEntryCount resEntryCount = new ResEntryCount();
            resEntryCount.setEntryCount(Long.toString(entryCount));
            return resEntryCount;
        } catch(Exception e) {
            // Any exception in the lookup, including one from the registry reads, becomes
            // ERR_SYSTEMERROR with an empty message, so the cause is not passed on.
            throw new KMSException(KMSException.ERR_SYSTEMERROR, "");
        }
    }
}
