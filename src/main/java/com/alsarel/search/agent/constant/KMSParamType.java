/*
 * Integer tags for parameter kinds, with values 0x00 to 0x09 plus 99 for an unknown kind.
 */
package com.alsarel.search.agent.constant;

public interface KMSParamType {
	public static final int PARAM_NONE = 0x00;
	public static final int PARAM_INT = 0x01;	
	public static final int PARAM_STRING = 0x02;
	public static final int PARAM_LONGLONG = 0x03;
	public static final int PARAM_CHUNK = 0x04;
	
	/**
	 * Value 0x05 has no constant, so no parameter kind uses it.
	 */
	public static final int PARAM_FILE = 0x06;	
	public static final int PARAM_FILECHUNK = 0x07;	
	public static final int PARAM_BADFILE = 0x08;	
	public static final int PARAM_TEMPFILE = 0x09;	
	/**
	 * At 99, this sits well outside the 0x00–0x09 range of the other tags.
	 */
	public static final int PARAM_BADUNKNOWN = 99;
}
