/*
 * Runs a connector's connection step off the Swing event thread and reports the outcome to a
 * listener. A failure is reported from the background thread with code -1, and success is reported
 * from done() only when no failure was recorded.
 */
package com.alsarel.konanlink.agent.task.thirdparty;

import com.alsarel.konanlink.agent.connector.Connector;

import javax.swing.SwingWorker;

public class ConnectTask<T> extends SwingWorker<Void, Void> {

	private OnCompleteListener completeListener;
	
	private Connector<T> connector;
	
	private boolean failed;
	
	public ConnectTask(final Connector connector, OnCompleteListener completeListener) {
		this.connector = connector;
		this.completeListener = completeListener;
	}
	
	@Override
	protected Void doInBackground() {
		try {
			connector.startConnect();
		} catch (Exception e) {
			failed = true;
			completeListener.onErrorTask(-1, e.getMessage());
		}
		return null;
	}
	
	@Override
	protected void done() {
		// done() runs after doInBackground finishes, so a failed flag set there suppresses the
		// success callback.
		if (!failed)
			completeListener.onCompleteTask();
	}
	
	public interface OnCompleteListener {
		void onCompleteTask();
		void onErrorTask(int errCode, String errMsg);
	}

}
