package com.alsarel.search.agent.constant;

public interface KMSParamSize {
	public final static int TCP_BUFFER_SIZE = 32*1024; 
	public final static int TCP_BUF_THRESHOLD = 1*1024;
	public final static int TCP_RECEIVE_UNIT = 10*1024; // unit of copying buf to chunk
	public final static int TCP_HEADERSIZE = 8;
}
