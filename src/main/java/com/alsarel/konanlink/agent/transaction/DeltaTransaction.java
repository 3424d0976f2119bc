package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.task.thirdparty.delta.DeltaTask;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.info.DeltaInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class DeltaTransaction<T, V> extends MessageTransaction<T, V> implements DeltaTask.OnCompleteListener<DeltaInfo> {
    private CountDownLatch countDownLatch;
    private V resDelta;

    // one request at a time: the latch and the answer are fields of the one instance that TransactionManager keeps
    @Override
    protected synchronized V onReqMessage(T reqDelta) {
        DeltaTask deltaTask = createTask(reqDelta);

        countDownLatch = new CountDownLatch(1);

        deltaTask.execute();

        try {
            countDownLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;    // the task did not finish: no result
        }

        return resDelta;
    }

    @Override
    public void onCompleteTask(List<DeltaInfo> result, int resultCount) {
        resDelta = createResDelta(result, resultCount);
        countDownLatch.countDown();
    }

    @Override
    public void onErrorTask(int errorCode, String message) {
        resDelta = null;
        countDownLatch.countDown();
    }

    protected abstract DeltaTask createTask(T reqDelta);

    protected abstract V createResDelta(List<DeltaInfo> result, int resultCount);
}
