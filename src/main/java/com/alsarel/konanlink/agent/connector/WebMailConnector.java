package com.alsarel.konanlink.agent.connector;

import com.alsarel.konanlink.agent.KISAgent;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.lang3.StringUtils;

/**
 * IMAP 메일 연결<br>
 * authKey: host, port, account and password joined by {@link KISAgent#SEPARATOR}; port 993 is IMAPS
 */
public class WebMailConnector extends Connector<Store> {

	public WebMailConnector(String authKey) {
		super(authKey);
	}

	@Override
	public Store startConnect() throws Exception {
		String[] keys = StringUtils.splitByWholeSeparatorPreserveAllTokens(authKey, KISAgent.SEPARATOR);
		Properties props = new Properties();
		props.put("mail.imap.connectiontimeout", "10000");
		props.put("mail.imap.timeout", "30000");
		Store store = Session.getInstance(props).getStore("993".equals(keys[1]) ? "imaps" : "imap");
		store.connect(keys[0], Integer.parseInt(keys[1]), keys[2], keys[3]);
		return store;
	}
}
