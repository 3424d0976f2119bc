package com.alsarel.search.agent.constant;

public interface KMSOpcode {
    public static final int KMS_OPCODE_ERROR 					= 444;		// KIS 와 데이터를 주고받는 도중 에러 발생	

    // for KIS
    public static final int KMS_OPCODE_PING 					= 111;		// KIS 가 연결 상태를 확인하기 위해 사용	
    public static final int KMS_OPCODE_PINGEX 					= 222;		// KIS 가 연결 상태를 확인하기 위해 사용	
    public static final int KMS_OPCODE_KIS_KILL 				= 666;		// reserve port ping check	
    public static final int KMS_OPCODE_KIS_CHANGEDDEVIDE 		= 667;		// 변경된 drive 정보를 받는다 	
    public static final int KMS_OPCODE_KIS 						= 7927;		// KIS 와 데이터를 주고 받는데 사용	

    // for KRS
    public static final int KMS_OPCODE_ROUTER_CHECKSYSTEM 		= 555;		// 시스템의 에러 상태를 확인한다	
    public static final int KMS_OPCODE_ROUTER_ALLOCRELAYSERVER 	= 777;		// 서비스 받을 RELAY 주소를 얻는다.	
    public static final int KMS_OPCODE_ROUTER_GETMAINAGENTIDENTIFIER = 801;	// UME 에서 사용	

    // for KRS
    public static final int KMS_OPCODE_RELAY_REGIST 			= 1000;		// KIS 서비스를 받을 호스트를 등록한다.	
    public static final int KMS_OPCODE_RELAY_GETLISTHOSTINFO 	= 1001;		// 등록된 호스트들의 리스트를 반환	
    public static final int KMS_OPCODE_RELAY_UPDATEINDEXINGSTATUS = 1002;	// UME 의 test api 에서 사용	
    public static final int KMS_OPCODE_RELAY_GETLISTINDEXINGSTATUS = 1003;	// UME 의 test api 에서 사용	
    public static final int KMS_OPCODE_BYPASS 					= 2000;		// Test Client 에서 사용	
    public static final int KMS_OPCODE_AGENT_CALLTRANSACTION 	= 2002;
    public static final int KMS_OPCODE_AGENT_DOWNLOADFILE 		= 2003;		// UME 의 test api 에서 사용	
    public static final int KMS_OPCODE_AGENT_UPLOADFILE 		= 2004;		// UME 의 test api 에서 사용	

    public static final int KMS_OPCODE_AGENT_NOTIFY 			= 3000;
}
