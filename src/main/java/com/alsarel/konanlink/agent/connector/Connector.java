package com.alsarel.konanlink.agent.connector;

/**
 * 서드파티 서비스 연결<br>
 * Gives the connected client that the third-party tasks run through
 * 
 * @param <T> the connected client
 */
public abstract class Connector<T> {
	protected String authKey;

	public Connector(String authKey) {
		this.authKey = authKey;
	}

	public abstract T startConnect() throws Exception;
}
