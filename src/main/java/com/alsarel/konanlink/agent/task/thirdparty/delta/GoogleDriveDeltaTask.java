/*
 * Lists Google Drive files through files().list, paging by the next-page token, and converts each
 * to DeltaInfo while the base class's addDeltaCount says whether to collect it or stop. A query
 * built from a fixed list of Google-native MIME types excludes those types and trashed items.
 * Items with an empty original filename are also dropped before they are counted. Every failure
 * goes through handlingException, which maps it to a TPC exception type by HTTP status.
 */
package com.alsarel.konanlink.agent.task.thirdparty.delta;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.exception.TPCFileNotFoundException;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;
import com.alsarel.search.agent.transaction.info.DeltaInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GoogleDriveDeltaTask extends DeltaTask<DeltaInfo, Drive> {

    public GoogleDriveDeltaTask(Connector connector, int offset, int limit, OnCompleteListener completeListener) {
        super(connector, offset, limit, completeListener);
    }

    @Override
    protected List<DeltaInfo> doDelta(Drive drive) throws TPCException {
        List<DeltaInfo> dataList = new ArrayList<>();
        try {
            // The query is set once; the same request object is reused for every page, with only
            // its page token changed.
            Drive.Files.List request = drive.files().list().setQ(generateQuery());

            do {
                FileList files = request.execute();
                for (File file : files.getItems()) {
                    // Skipped before addDeltaCount, so these items never advance the count.
                    if (StringUtils.isEmpty(file.getOriginalFilename())) {
                        continue;
                    }
                    switch (addDeltaCount()) {
                        case STATUS_COLLECT:
                            dataList.add(createDeltaInfo(file));
                            break;
                        case STATUS_OVER:
                            // Returning mid-page also ends paging, so no further pages are
                            // fetched.
                            return dataList;
                    }
                }
                // A null or empty next-page token ends the loop after the last page.
                request.setPageToken(files.getNextPageToken());
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        } catch (Exception ex) {
            // handlingException throws on every branch, so the return below is reached only when
            // paging finished normally.
            handlingException(ex);
        }
        return dataList;
    }

    /**
     * Builds a new list on each call; every type in it is excluded from the listing by
     * generateQuery.
     */
    private List<String> getMimeTypes() {
        List<String> withoutMimeTypes = new ArrayList<>();
        withoutMimeTypes.add("application/vnd.google-apps.audio");
        withoutMimeTypes.add("application/vnd.google-apps.document");
        withoutMimeTypes.add("application/vnd.google-apps.drawing");
        withoutMimeTypes.add("application/vnd.google-apps.file");
        withoutMimeTypes.add("application/vnd.google-apps.folder");
        withoutMimeTypes.add("application/vnd.google-apps.form");
        withoutMimeTypes.add("application/vnd.google-apps.fusiontable");
        withoutMimeTypes.add("application/vnd.google-apps.presentation");
        withoutMimeTypes.add("application/vnd.google-apps.script");
        withoutMimeTypes.add("application/vnd.google-apps.sites");
        withoutMimeTypes.add("application/vnd.google-apps.spreadsheet");
        withoutMimeTypes.add("application/vnd.google-apps.unknown");
        withoutMimeTypes.add("application/vnd.google-apps.video");
        return withoutMimeTypes;
    }

    /**
     * The first type becomes "mimeType != 'application/vnd.google-apps.audio'", each later one is
     * appended as "and mimeType != '...'", and " and trashed=false" ends the query.
     */
    private String generateQuery() {
        String query = null;
        for (String mimeType : getMimeTypes()) {
            if (StringUtils.isEmpty(query)) {
                query = String.format("mimeType != '%s'", mimeType);
            } else {
                query += String.format("and mimeType != '%s'", mimeType);
            }
        }
        return String.format("%s and trashed=false", query);
    }

    /**
     * A TPCException is rethrown unchanged; a Drive JSON error maps 401 to
     * TPCUnauthorizeException, 404 to TPCFileNotFoundException and any other status to
     * TPCException; anything else is wrapped in TPCException.
     */
    private void handlingException(Exception e) throws TPCException {
        if (e instanceof TPCException) {
            throw (TPCException) e;
        } else if (e instanceof GoogleJsonResponseException) {
            int errCode = ((GoogleJsonResponseException) e).getStatusCode();
            switch (errCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new TPCUnauthorizeException(e);
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new TPCFileNotFoundException(e);
                default:
                    throw new TPCException(e);
            }
        } else {
            throw new TPCException(e);
        }
    }

    private DeltaInfo createDeltaInfo(File file) {
        DeltaInfo deltaInfo = new DeltaInfo();
        // getValue gives milliseconds since the epoch, divided down to seconds; the access time
        // reuses the modification time.
        deltaInfo.setAccessTime(file.getModifiedDate().getValue() / 1000);
        deltaInfo.setModifyTime(file.getModifiedDate().getValue() / 1000);
        // The key is the Drive file id, not its name or path.
        deltaInfo.setKey(file.getId());
        deltaInfo.setExt(file.getFileExtension());
        return deltaInfo;
    }
}
