package com.alsarel.konanlink.agent.connector;

import com.alsarel.search.agent.server.KMSProperty;
import com.evernote.auth.EvernoteAuth;
import com.evernote.auth.EvernoteService;
import com.evernote.clients.ClientFactory;
import com.evernote.clients.NoteStoreClient;

import org.apache.commons.lang3.StringUtils;

/**
 * 에버노트 연결<br>
 * authKey: the Evernote auth token. The registry setting EVERNOTEURL, when set, is the NoteStore URL used
 * instead of asking the production UserStore for it.
 */
public class EvernoteConnector extends Connector<NoteStoreClient> {

	public EvernoteConnector(String authKey) {
		super(authKey);
	}

	@Override
	public NoteStoreClient startConnect() throws Exception {
		EvernoteAuth auth = new EvernoteAuth(EvernoteService.PRODUCTION, authKey);
		String noteStoreUrl = KMSProperty.readString(null, "EVERNOTEURL");
		if (StringUtils.isNotBlank(noteStoreUrl)) {
			auth.setNoteStoreUrl(noteStoreUrl);
		}
		return new ClientFactory(auth).createNoteStoreClient();
	}
}
