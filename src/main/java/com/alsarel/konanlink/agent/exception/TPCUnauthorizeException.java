/*
 * Checked exception for failed authorization. Both constructors report error code 1 to the parent.
 */
package com.alsarel.konanlink.agent.exception;

public class TPCUnauthorizeException extends TPCException {

	private static final int ERROR_CODE = 1;
	
	public TPCUnauthorizeException(String msg) {
		super(ERROR_CODE, msg);
	}
	
	public TPCUnauthorizeException(Exception e) {
		super(ERROR_CODE, e);
	}

}
