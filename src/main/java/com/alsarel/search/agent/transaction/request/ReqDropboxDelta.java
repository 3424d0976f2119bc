/*
 * Adds nothing; its class selects the kms_dropbox_delta element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqDropboxDelta extends ReqDelta {

}
