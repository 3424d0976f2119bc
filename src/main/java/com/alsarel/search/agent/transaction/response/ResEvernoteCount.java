/*
 * Adds nothing; its class is bound to the kms_evernote_count reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResEvernoteCount extends ResCount {
	
}
