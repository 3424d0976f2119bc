/*
 * Adds nothing; its class is bound to the kms_googledrive_delta reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResGoogleDriveDelta extends ResDelta {
	
}
