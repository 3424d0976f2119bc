/*
 * Adds nothing to ResConnect; its class is bound to the kms_webmail_connect reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResWebMailConnect extends ResConnect{

}
