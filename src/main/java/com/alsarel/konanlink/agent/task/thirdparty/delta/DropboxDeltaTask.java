/*
 * Walks a Dropbox account depth-first from the root and turns files into DeltaInfo records, asking
 * the base class's addDeltaCount for each file whether to collect it or stop. Every recursion
 * level shares one result list and the isEnd flag, so once the count reports STATUS_OVER, each
 * pending level returns without reading more entries. Any Dropbox API failure at any depth is
 * rethrown as TPCUnauthorizeException.
 */
package com.alsarel.konanlink.agent.task.thirdparty.delta;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.dropbox.core.DbxException;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;
import com.alsarel.search.agent.transaction.info.DeltaInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DropboxDeltaTask extends DeltaTask<DeltaInfo, DbxClient> {
    /**
     * Set once STATUS_OVER is seen and checked before each child, so levels above the one that hit
     * the limit stop too; only ever set to true here.
     */
    private boolean isEnd;

    public DropboxDeltaTask(Connector connector, int offset, int limit, OnCompleteListener completeListener) {
        super(connector, offset, limit, completeListener);
    }

    @Override
    protected List<DeltaInfo> doDelta(DbxClient connector) throws TPCUnauthorizeException {
        List<DeltaInfo> dataList = new ArrayList<>();
        return listDropboxFolders(dataList, connector, "/");
    }

    /**
     * Appends to the caller's list and returns that same list, so the recursive call's result can
     * be ignored.
     */
    private List<DeltaInfo> listDropboxFolders(List<DeltaInfo> dataList, DbxClient dbxClient, String folderPath) throws TPCUnauthorizeException {
        DbxEntry.WithChildren listing;
        try {
            listing = dbxClient.getMetadataWithChildren(folderPath);
            for (DbxEntry child : listing.children) {
                if (isEnd) {
                    return dataList;
                }
                if (child.isFolder()) {
                    // Folders are descended into as soon as they are met and are never counted
                    // themselves.
                    listDropboxFolders(dataList, dbxClient, child.path);
                } else {
                    // A status other than the two handled leaves the file counted but not added to
                    // the list.
                    switch (addDeltaCount()) {
                        case STATUS_COLLECT:
                            dataList.add(createDeltaInfo(child.asFile()));
                            break;
                        case STATUS_OVER:
                            isEnd = true;
                            return dataList;
                    }
                }
            }
        } catch (DbxException e) {
            // A DbxException from any folder, whatever its cause, ends the whole walk as an
            // unauthorized error.
            throw new TPCUnauthorizeException(e.getMessage());
        }
        return dataList;
    }

    private DeltaInfo createDeltaInfo(DbxEntry.File file) {
        DeltaInfo deltaInfo = new DeltaInfo();
        // Milliseconds to seconds; the access time is filled with the same modification time.
        deltaInfo.setAccessTime(file.lastModified.getTime() / 1000);
        deltaInfo.setModifyTime(file.lastModified.getTime() / 1000);
        deltaInfo.setKey(file.path);
        deltaInfo.setExt(FilenameUtils.getExtension(file.name));
        return deltaInfo;
    }
}
