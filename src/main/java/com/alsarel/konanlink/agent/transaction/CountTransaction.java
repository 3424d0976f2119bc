package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.task.thirdparty.count.CountTask;
import com.alsarel.search.agent.transaction.MessageTransaction;

import java.util.concurrent.CountDownLatch;

public abstract class CountTransaction<T, V> extends MessageTransaction<T, V> implements CountTask.OnCompleteListener {
    private CountDownLatch countDownLatch;
    private V resCount;

    // one request at a time: the latch and the answer are fields of the one instance that TransactionManager keeps
    @Override
    protected synchronized V onReqMessage(T reqCount) {
        CountTask countTask = createTask(reqCount);

        countDownLatch = new CountDownLatch(1);

        countTask.execute();

        try {
            countDownLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;    // the task did not finish: no result
        }

        return resCount;
    }

    @Override
    public void onCompleteTask(int totalCount) {
        resCount = createResCount(totalCount);
        countDownLatch.countDown();
    }

    @Override
    public void onErrorTask(int errorCode, String message) {
        resCount = null;
        countDownLatch.countDown();
    }

    protected abstract CountTask createTask(T reqCount);

    protected abstract V createResCount(int totalCount);
}
