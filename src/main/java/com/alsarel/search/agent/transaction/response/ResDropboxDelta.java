/*
 * Adds nothing; its class is bound to the kms_dropbox_delta reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResDropboxDelta extends ResDelta{
}
