package com.alsarel.konanlink.agent.connector;

public class GoogleDriveConnector extends Connector<com.google.api.services.drive.Drive> {

	public GoogleDriveConnector(String authKey) {
		super(authKey);
	}

	@Override
	public com.google.api.services.drive.Drive startConnect() throws Exception {
		throw new UnsupportedOperationException("TODO");
	}
}
