/*
 * Adds nothing; its class is bound to the kms_dropbox_count reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResDropboxCount extends ResCount{

}
