/*
 * Adds nothing to ReqConnect; its class selects the kms_webmail_connect element in KISRequest.
 */
package com.alsarel.search.agent.transaction.request;

public class ReqWebMailConnect extends ReqConnect{

}
