/*
 * Adds nothing; its class selects the kms_googledrive_count element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqGoogleDriveCount extends ReqCount {
	
}
