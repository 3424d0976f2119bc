/*
 * Adds nothing; its class is bound to the kms_webmail_count reply element.
 */
package com.alsarel.search.agent.transaction.response;

public class ResWebMailCount extends ResCount  {

}
