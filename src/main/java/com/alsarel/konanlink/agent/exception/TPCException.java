/*
 * Checked exception that carries an integer error code along with a message or cause, so that
 * callers can tell failure kinds apart.
 */
package com.alsarel.konanlink.agent.exception;

public class TPCException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 100 when only the cause-only constructor is used.
	 */
	private int errorCode = 100;
	
	public TPCException(int code, String msg) {
		super(msg);
		this.errorCode = code;
	}
	
	public TPCException(int code, Throwable e) {
		super(e);
		this.errorCode = code;
	}
	
	public TPCException(Throwable e) {
		super(e);
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}

}
