/*
 * Runs a subclass's doFiles over stored keys and a root path, reporting to a listener. doTask
 * turns any exception into onErrorTask and returns null. done reads that value through get() and
 * calls onCompleteTask only when it is not null.
 */
package com.alsarel.konanlink.agent.task.thirdparty.files;

import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.task.thirdparty.ThirdPartyTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class FilesTask<T, V> extends ThirdPartyTask<List<T>, V> {
    private List<String> keyList;
    private String rootPath;

    /**
     * Must be non-null, since doTask and done call it without a check.
     */
    private OnCompleteListener completeListener;

    public FilesTask(Connector connector, List<String> keyList, String rootPath, OnCompleteListener completeListener) {
        super(connector);
        this.keyList = keyList;
        this.rootPath = rootPath;
        this.completeListener = completeListener;
    }

    @Override
    protected List<T> doTask(V connector) {
        try {
            return doFiles(connector, keyList, rootPath);
        } catch (TPCException e) {
            // A TPCException keeps its own error code; any other exception is reported as -1.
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
            // A null result means doTask already reported the error, so completion is skipped.
            if (result != null)
                completeListener.onCompleteTask(result);
        } catch (InterruptedException | ExecutionException e) {
            completeListener.onErrorTask(-1, e.getMessage());
        }
    }

    protected abstract List<T> doFiles(V connector, List<String> keyList, String rootPath) throws TPCException;

    public interface OnCompleteListener<T> {
        void onCompleteTask(List<T> result);

        void onErrorTask(int code, String message);
    }
}
