/*
 * Checked exception for a reached rate limit. Both constructors report error code 6 through the
 * parent class.
 */
package com.alsarel.konanlink.agent.exception;

/**
 * Rate Limit Reached Exception
 * 
 *
 */
public class TPCLimitReachedException extends TPCException {

	private static final int ERROR_CODE = 6;
	
	public TPCLimitReachedException(String msg) {
		super(ERROR_CODE, msg);
	}
	
	public TPCLimitReachedException(Throwable e) {
		super(ERROR_CODE, e);
	}

}
