/*
 * Adds nothing; its class is bound to the kms_googledrive_count reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResGoogleDriveCount extends ResCount {
	
}
