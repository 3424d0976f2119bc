/*
 * Adds nothing; its class is bound to the kms_webmail_delta reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResWebMailDelta extends ResDelta {

}
