/*
 * Adds nothing; its class selects the kms_dropbox_files element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqDropboxFiles extends ReqFiles{

}
