/*
 * Checked exception for a bad argument. Both constructors report error code 2 through the parent
 * class.
 */
package com.alsarel.konanlink.agent.exception;

/**
 * Invaild Argement Exception
 * 
 *
 */
public class TPCInvalidArgumentException extends TPCException {

	private static final int ERROR_CODE = 2;
	
	public TPCInvalidArgumentException(String msg) {
		super(ERROR_CODE, msg);
	}
	
	public TPCInvalidArgumentException(Throwable e) {
		super(ERROR_CODE, e);
	}

}
