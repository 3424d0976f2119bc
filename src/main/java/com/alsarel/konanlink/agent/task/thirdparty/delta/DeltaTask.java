/*
 * Base for background tasks that pull one page of changed items from a third-party service. A
 * subclass's doDelta walks the items and calls addDeltaCount for each one to decide whether to
 * skip it, keep it or stop. doTask turns thrown errors into listener error callbacks, and done
 * passes the kept list and its count to the listener.
 */
package com.alsarel.konanlink.agent.task.thirdparty.delta;

import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.task.thirdparty.ThirdPartyTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class DeltaTask<T, V> extends ThirdPartyTask<List<T>, V> {

    protected static final int STATUS_SKIP = 0;
    protected static final int STATUS_COLLECT = 1;
    protected static final int STATUS_OVER = 2;

    private OnCompleteListener completeListener;
    private int offset;
    private int limit;
    private int resultCount;
    private int scanCount;

    public DeltaTask(Connector connector, int offset, int limit, OnCompleteListener completeListener) {
        super(connector);
        this.offset = offset;
        this.limit = limit;
        this.completeListener = completeListener;
    }

    /**
     * Counts one scanned item and places it against the window from offset to offset+limit. For
     * example, with offset 2 and limit 3, items 1–2 are skipped, items 3–5 are collected, and item
     * 6 onward is over, leaving resultCount at 3.
     */
    protected int addDeltaCount() {
        scanCount++;
        if (scanCount <= offset) {
            return STATUS_SKIP;
        }
        if (scanCount > offset + limit) {
            return STATUS_OVER;
        }
        resultCount++;
        return STATUS_COLLECT;
    }

    @Override
    protected List<T> doTask(V connector) throws Exception {
        // Errors are reported to the listener here and null is returned, so done() sees a null
        // result and does not also report completion.
        try {
            return doDelta(connector);
        } catch (TPCException e) {
            completeListener.onErrorTask(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            completeListener.onErrorTask(-1, e.getMessage());
        }
        return null;
    }

    @Override
    protected void done() {
        try {
            List<T> result = get();
            // Only a non-null result reaches onCompleteTask; null means doTask has already sent an
            // error.
            if (result != null)
                completeListener.onCompleteTask(result, resultCount);
        } catch (InterruptedException | ExecutionException e) {
            completeListener.onErrorTask(-1, e.getMessage());
        }
    }

    protected abstract List<T> doDelta(V connector) throws TPCException;

    public interface OnCompleteListener<T> {
        void onCompleteTask(List<T> deltaList, int count);
        void onErrorTask(int errorCode, String message);
    }
}
