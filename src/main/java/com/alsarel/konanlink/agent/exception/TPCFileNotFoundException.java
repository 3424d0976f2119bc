/*
 * Checked exception for a missing file or folder. Both constructors report error code 5 through
 * the parent class.
 */
package com.alsarel.konanlink.agent.exception;

/**
 * File or Folder not found exception
 * 
 *
 */
public class TPCFileNotFoundException extends TPCException {

	private static final int ERROR_CODE = 5;
	
	public TPCFileNotFoundException(String msg) {
		super(ERROR_CODE, msg);
	}
	
	public TPCFileNotFoundException(Throwable e) {
		super(ERROR_CODE, e);
	}

}
