package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.task.thirdparty.files.FilesTask;
import com.alsarel.search.agent.transaction.MessageTransaction;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Turns the asynchronous FilesTask into a blocking call: the request thread waits until the task
 * reports completion or an error.
 */
public abstract class FilesTransaction<T, V, S> extends MessageTransaction<T, V> implements FilesTask.OnCompleteListener<S> {
    private CountDownLatch countDownLatch;

    private V resFiles;

    // one request at a time: the latch and the answer are fields of the one instance that TransactionManager keeps
    @Override
    protected synchronized V onReqMessage(T reqFiles) {
        FilesTask filesTask = createTask(reqFiles);
        // The latch must exist before the task can call back
        countDownLatch = new CountDownLatch(1);
        filesTask.execute();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;    // the task did not finish: no result
        }

        return resFiles;
    }

    @Override
    public void onCompleteTask(List<S> result) {
        // The result is stored before countDown, so the waiting thread sees it once await returns.
        resFiles = createResFiles(result);
        countDownLatch.countDown();
    }

    @Override
    public void onErrorTask(int errorCode, String message) {
        // An error answers null, and countDown must still run or the request thread waits forever.
        resFiles = null;
        countDownLatch.countDown();
    }

    /**
     * Must not start the task; onReqMessage calls execute only after the latch exists.
     */
    protected abstract FilesTask createTask(T reqT);
    protected abstract V createResFiles(List<S> result);
}
