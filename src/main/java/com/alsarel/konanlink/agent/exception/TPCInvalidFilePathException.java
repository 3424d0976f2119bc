/*
 * Checked exception for an invalid file path. Both constructors report error code 3 through the
 * parent class.
 */
package com.alsarel.konanlink.agent.exception;

/**
 * Invalid File Path Exception
 * 
 *
 */
public class TPCInvalidFilePathException extends TPCException {

	private static final int ERROR_CODE = 3;
	
	public TPCInvalidFilePathException(String msg) {
		super(ERROR_CODE, msg);
	}
	
	public TPCInvalidFilePathException(Throwable e) {
		super(ERROR_CODE, e);
	}

}
