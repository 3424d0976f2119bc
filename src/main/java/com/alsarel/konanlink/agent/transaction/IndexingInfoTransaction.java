/*
 * Answers the kms_reportindexinginfo message by reading each indexer's values under the
 * HKCU\Software\KonanLink\KIS\Indexers key through KMSProperty. onReqMessage does not look at the
 * request's contents. It reads IndexerCount, visits the subkeys Indexer0 up to IndexerCount minus
 * one, and turns each indexer whose status is not 3 into an IndexingInfo. Numeric values are sent
 * back as decimal strings, and the list goes into a new ResIndexingInfo.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.info.IndexingInfo;
import com.alsarel.search.agent.transaction.request.ReqIndexingInfo;
import com.alsarel.search.agent.transaction.response.ResIndexingInfo;

import java.util.ArrayList;
import java.util.List;

@Transaction(name = "kms_reportindexinginfo")
public class IndexingInfoTransaction extends MessageTransaction<ReqIndexingInfo, ResIndexingInfo> {
    @Override
    protected ResIndexingInfo onReqMessage(ReqIndexingInfo requestTransaction) throws KMSException {
        System.out.println("IndexingInfoTransaction BP1");
        ResIndexingInfo resIndexingInfo = new ResIndexingInfo();

        List<IndexingInfo> listIndexingInfo = new ArrayList<>();
        // IndexerCount bounds the loop; a count of 0 leaves the list empty, so the response
        // carries no entries.
        long nMaxIndexer = KMSProperty.readDWord("HKCU\\Software\\KonanLink\\KIS\\Indexers", "IndexerCount");
        System.out.println("IndexingInfoTransaction BP2");
        for (int i = 0; i < nMaxIndexer; i++) {
            // For i = 2 this builds the path ending in Indexers\Indexer2; indexers numbered at or
            // above IndexerCount are never read.
            String subkey = "HKCU\\Software\\KonanLink\\KIS\\Indexers" + "\\" + "Indexer" + String.valueOf(i);
            System.out.println("IndexingInfoTransaction BP3");
            // status 3 marks an indexer that is not valid, 2 an expired one
            if(KMSProperty.readDWord(subkey, "status")!=3L){
                IndexingInfo indexinginfo = new IndexingInfo();

                // The status checks run in order and the first match wins. Status 2 gives expired
                // even while indexing; next, an indexing value of indexing; then a
                // lastindexingtime of 0 gives ready; anything else is done. For example, status 1
                // with indexing set to idle and lastindexingtime 0 yields ready.
                if(KMSProperty.readDWord(subkey, "status")==2L){
                    indexinginfo.setStatus("expired");
                }else if(KMSProperty.readString(subkey, "indexing").equals("indexing"))
                {
                    indexinginfo.setStatus("indexing");
                }
                else if(KMSProperty.readDWord(subkey, "lastindexingtime")==0)
                {
                    indexinginfo.setStatus("ready");
                }
                else
                {
                    indexinginfo.setStatus("done");
                }

                // For a pc indexer the category value is reported as the target, so category
                // documents is sent as documents; other targets are sent under their own name.
                if(KMSProperty.readString(subkey, "target").equals("pc")) {
                    indexinginfo.setTarget(KMSProperty.readString(subkey, "category"));
                } else {
                    indexinginfo.setTarget(KMSProperty.readString(subkey, "target"));
                }
                indexinginfo.setDevicekey(KMSProperty.readString(subkey, "devicekey"));

                // Each value is turned into text with Long.toString, so an entry count of 1500 is
                // sent as the string 1500.
                indexinginfo.setEntrycount(Long.toString(KMSProperty.readDWord(subkey, "entrycount")));
                indexinginfo.setTotalcount(Long.toString(KMSProperty.readDWord(subkey, "totalcount")));
                indexinginfo.setProccount(Long.toString(KMSProperty.readDWord(subkey, "proccount")));

                indexinginfo.setLastindexingtime(Long.toString(KMSProperty.readDWord(subkey, "lastindexingtime")));
                indexinginfo.setNextindexingtime(Long.toString(KMSProperty.readDWord(subkey, "nextindexingtime")));
                indexinginfo.setBulkrepeatperiod(Long.toString(KMSProperty.readDWord(subkey, "bulkrepeatperiod")));
                indexinginfo.setBulkstarttime(Long.toString(KMSProperty.readDWord(subkey, "bulkstarttime")));

                listIndexingInfo.add(indexinginfo);
                System.out.println("IndexingInfoTransaction BP4");
            }
        }

        System.out.println("IndexingInfoTransaction BP5");
        resIndexingInfo.setIndexingInfos(listIndexingInfo);
        return resIndexingInfo;
    }
}
