package com.alsarel.konanlink.agent.connector;

public class DropboxConnector extends Connector<com.dropbox.core.DbxClient> {

	public DropboxConnector(String authKey) {
		super(authKey);
	}

	@Override
	public com.dropbox.core.DbxClient startConnect() throws Exception {
		throw new UnsupportedOperationException("TODO");
	}
}
