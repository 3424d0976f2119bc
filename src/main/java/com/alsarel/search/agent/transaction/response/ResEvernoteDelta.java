/*
 * Adds nothing; its class is bound to the kms_evernote_delta reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResEvernoteDelta extends ResDelta {
}
