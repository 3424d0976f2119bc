/*
 * A checked exception that carries a numeric error code and an optional text message. Callers can
 * read the two separately through getErrCode and getErrMessage. getMessage combines them into one
 * string. Codes are grouped by range: 1000s, 2000s, 3001, then 4000s, with three more (666, 622,
 * 700) below those ranges.
 */
package com.alsarel.search.agent.exception;

public class KMSException extends Exception {
	/**
	 * The codes are plain int constants, so the constructor accepts any int, including ones not
	 * listed here.
	 */
	public final static int ERR_SYSTEMERROR = 666;
	public final static int ERR_REQUESTBYWRONGUSER = 622;
	public final static int ERR_NOTEXISTTRANSACTINTYPE = 700;

	public final static int ERR_WRONG_CHECKSTART = 1000;
	public final static int ERR_WRONG_CHECKEND = 1001;

	public final static int ERR_WRONG_STRINGSIZE = 1002;
	public final static int ERR_PARAMTYPE_INT = 1003;
	public final static int ERR_PARAMTYPE_LONG = 1004;
	public final static int ERR_PARAMTYPE_STRING = 1005;
	public final static int ERR_PARAMTYPE_FILE = 1006;
	public final static int ERR_RECVTIMEOUT = 1007;
	public final static int ERR_SENDTIMEOUT = 1008;
	public final static int ERR_WRONGFILEOFFSET = 1009;
	public final static int ERR_EMPTYFILENAME = 1010;
	public final static int ERR_WRONG_PARAMTYPE = 1011;
	public final static int ERR_NETWORKREAD = 1012;
	public final static int ERR_RECVEMPTY = 1013;
    public final static int ERR_CANNOT_CONNECTKIS = 1014;

	public final static int ERR_NETWORK_INTERRUPT = 2002;
	public final static int ERR_FAILFILECREATE = 2003;	
	public final static int ERR_FAILFILEDOWNLOAD = 2004;	
	public final static int ERR_DOWNLOADCANCEL = 2005;
	public final static int ERR_CANNOTMAKEDIR = 2006;	
	
	public final static int ERR_NOTEXISTREQTYPE = 3001;

	public final static int ERR_NOTCONNECTEDSERVER = 4001;
	public final static int ERR_FAILCONNECTEDSERVER = 4002;
	public final static int ERR_CANNOTKDSSERVER = 4003;
	public final static int ERR_WRONGDOWNLOADTYPE_THUMBNAIL = 4004;
	public final static int ERR_FAILCREATETHUMBNAIL = 4005;
	public final static int ERR_WRONGDOWNLOADTYPE_ORIGINAL = 4006;
	
    public final static int ERR_WRONGDOWNLOADTYPE_ATTACHEDFILE = 4008;
	public final static int ERR_CANNOTACCESSFILE = 4009;

	public final static int ERR_WRONGTRANSACTIONNAME = 4010;
	public final static int ERR_EMPTY_THUMBNAIL_WIDTH = 4011;
	public final static int ERR_EMPTY_THUMBNAIL_HEIGHT = 4012;
	public final static int ERR_INVALIDXMLDOC = 4013;

	public final static int ERR_WRONGFILESIZE = 4014;

    public final static int ERR_WRONGCONNECTTYPE = 4015;

    public final static int ERR_INVALIDXML_GETMAILBODY = 4016;
    public final static int ERR_INVALIDXML_GETATTACHEDFILE = 4017;
	public final static int ERR_INVALIDXML_SETMOBILEMETA = 4018;

	public final static int ERR_FILEEMPTH = 4019;	

    public final static int ERR_CANNOTACCESS = 4020;
	public final static int ERR_UNAUTHORIZEDACCESS = 4021;
	public final static int ERR_FILENOTFOUND1 = 4022;
	public final static int ERR_FILENOTFOUND2 = 4023;
	public final static int ERR_FILENOTFOUND3 = 4024;
	public final static int ERR_FILENOTFOUND4 = 4025;
	public final static int ERR_FILENOTFOUND5 = 4026;
	public final static int ERR_FILENOTFOUND6 = 4027;
	public final static int ERR_KISCONNECTIONTIMEOUT = 4028;
	public final static int ERR_NOTFOUNDDIRECTORY = 4029;

	/**
	 * This stores its own code and message and passes neither to the superclass, so both are read
	 * only through this class's accessors.
	 */
	private int code;
    private String message;

    public int getErrCode() {
        return this.code;
    }

    public String getErrMessage() {
        return this.message;
    }

	/**
	 * The message defaults to an empty string, not null, so new KMSException(1007).getMessage()
	 * returns "ErrorCode[1007] : " with nothing after the colon.
	 */
	public KMSException(int ErrCode) {
		this(ErrCode, "");
	}

	public KMSException(int ErrCode, String ErrMessage) {
		// super() is called with no detail message, so Throwable's stored message stays null, and
		// the text comes only from the getMessage override.
		super();

		this.code = ErrCode;
        this.message = ErrMessage;
	}

	/**
	 * Throwable.toString calls getLocalizedMessage, which calls this method, so logged exceptions
	 * show the formatted code and message. For example, code 4022 with message "x" gives
	 * "ErrorCode[4022] : x".
	 */
	@Override
	public String getMessage() {
		return String.format("ErrorCode[%d] : %s", this.code, this.message);
	}
	
}
