/*
 * Adds nothing; its class selects the kms_evernote_delta element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqEvernoteDelta extends ReqDelta {
	
}
