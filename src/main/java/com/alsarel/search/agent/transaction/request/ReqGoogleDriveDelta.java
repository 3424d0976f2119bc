/*
 * Adds nothing; its class selects the kms_googledrive_delta element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqGoogleDriveDelta extends ReqDelta {
	
}
