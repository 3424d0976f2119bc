/*
 * Adds nothing; its class selects the kms_webmail_delta element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqWebMailDelta extends ReqDelta {

}
