package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.task.thirdparty.ConnectTask;
import com.alsarel.search.agent.transaction.MessageTransaction;

import java.util.concurrent.CountDownLatch;

public abstract class ConnectTransaction<T, V> extends MessageTransaction<T, V> implements ConnectTask.OnCompleteListener {
    private CountDownLatch countDownLatch;
    private V resConnect;

    // one request at a time: the latch and the answer are fields of the one instance that TransactionManager keeps
    @Override
    protected synchronized V onReqMessage(T reqConnect) {
        ConnectTask connectTask = createTask(reqConnect);

        countDownLatch = new CountDownLatch(1);

        connectTask.execute();

        try {
            countDownLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;    // the task did not finish: no result
        }

        return resConnect;
    }

    @Override
    public void onCompleteTask() {
        resConnect = createResConnect(true);
        countDownLatch.countDown();
    }

    @Override
    public void onErrorTask(int errorCode, String message) {
        resConnect = createResConnect(false);
        countDownLatch.countDown();
    }

    protected abstract ConnectTask createTask(T reqConnect);

    protected abstract V createResConnect(boolean isConnected);
}
