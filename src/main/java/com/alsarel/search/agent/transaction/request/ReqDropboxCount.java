/*
 * Adds nothing; its class selects the kms_dropbox_count element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqDropboxCount extends ReqCount{

}
