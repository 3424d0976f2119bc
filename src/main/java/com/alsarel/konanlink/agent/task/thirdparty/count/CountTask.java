/*
 * Background task that counts items through a connected client and reports the total to a
 * listener. doTask turns failures in doTotalCount into error callbacks and returns null. A
 * TPCException passes on its own code, and any other exception uses -1. done() then delivers the
 * count only when it is not null.
 */
package com.alsarel.konanlink.agent.task.thirdparty.count;

import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.task.thirdparty.ThirdPartyTask;

import java.util.concurrent.ExecutionException;

public abstract class CountTask<T> extends ThirdPartyTask<Integer, T> {

	private OnCompleteListener completeListener;
	
	public CountTask(Connector connector, OnCompleteListener completeListener) {
		super(connector);
		this.completeListener = completeListener;
	}

	@Override
	protected Integer doTask(final T connector) {
		try {
			return doTotalCount(connector);
		} catch (TPCException e) {
			completeListener.onErrorTask(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			completeListener.onErrorTask(-1, e.getMessage());
		}
		// A null result tells done() that the error was already reported.
		return null;
	}
	
	protected abstract int doTotalCount(T connector) throws TPCException;
	
	@Override
	protected void done() {
		try {
			Integer count = get();
			if (count != null)
				completeListener.onCompleteTask(count);
		} catch (InterruptedException | ExecutionException e) {
			// Reached when get() fails, for example when the base class's startConnect throws. The
			// failure is reported with code -1.
			completeListener.onErrorTask(-1, e.getMessage());
		}
		 
	}
	
	public interface OnCompleteListener {
		void onCompleteTask(int count);
		void onErrorTask(int errCode, String errMsg);
	}

}
