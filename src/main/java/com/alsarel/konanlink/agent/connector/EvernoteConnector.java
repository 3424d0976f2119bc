package com.alsarel.konanlink.agent.connector;

public class EvernoteConnector extends Connector<com.evernote.clients.NoteStoreClient> {

	public EvernoteConnector(String authKey) {
		super(authKey);
	}

	@Override
	public com.evernote.clients.NoteStoreClient startConnect() throws Exception {
		throw new UnsupportedOperationException("TODO");
	}
}
