/*
 * Runs a network agent as one shared instance. It starts an agent listener thread and, optionally,
 * a relay-service thread and an indexing-check thread. runTransaction handles one socket request:
 * it reads the opcode and parameters through KMSParamList, runs a transaction looked up by name in
 * the TransactionManager, and sends a reply or an error reply. checkIndexingStatus fetches a
 * device list from the relay server, compares it with the local indexer entries, and sends create,
 * restart, remove or expired commands to a loopback service. startAgentService must run before
 * isReady, isDone or runTransaction, because those use agentServer, logger and tempDirPath without
 * null checks, and initTransaction must run before any opcode that looks up a transaction.
 */
package com.alsarel.search.agent;

import com.google.gson.Gson;
import com.alsarel.search.agent.annotation.TransactionManager;
import com.alsarel.search.agent.constant.KMSOpcode;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSAgentServer;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSIndexingStatusCheckServer;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.server.KMSRelayServer;
import com.alsarel.search.agent.server.KMSServerRefresh;
import com.alsarel.search.agent.server.ProgressStatus;
import com.alsarel.search.agent.transaction.DownloadTransaction;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.UploadTransaction;
import com.alsarel.search.agent.transaction.response.ResDownloadFileInfo;
import com.alsarel.search.api.json.JsonNotify;
import com.alsarel.search.api.xml.KMSRequest;
import com.alsarel.search.api.xml.KMSResponse;
import com.alsarel.search.api.xml.ResDeviceInfo;
import com.alsarel.search.api.xml.ResIndexingStatusInfo;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * KMS 에이전트 서버 클래스
 * @ingroup kmsagent
 */
public class KMSServer
{
	/**
	 * Created lazily by getInstance; the synchronized modifier there keeps two first callers from
	 * each building an instance.
	 */
	private static KMSServer											uniqueKMSServer  = null;
	/**
	 * Static lock that keeps checkIndexingStatus calls one at a time, so two reconciliations never
	 * send conflicting indexer commands at once.
	 */
	private static final Lock											mutexIndexStatus = new ReentrantLock();
	/**
	 * Set by startAgentService; registerToRelayServer also sends it to the relay together with
	 * this host's address.
	 */
	private int															servicePort;
	/**
	 * Passed to every KMSParamList built in runTransaction and to reqFileDownload as the directory
	 * for file data.
	 */
	private String														tempDirPath;
	/**
	 * Stays null until setProgress is called; whatever value is set is handed to each KMSParamList
	 * that runTransaction creates.
	 */
	private ProgressStatus												progressStatus;
	/**
	 * Built by initTransaction; runTransaction resolves transaction names such as
	 * "was_updateindexingstatus" and "kms_notify" against it.
	 */
	private TransactionManager											transactionManager;
	private KMSAgentServer												agentServer;
	private KMSRelayServer												relayServer;
	private KMSIndexingStatusCheckServer								indexingCheckServer;								///< 인덱싱 상태 프로퍼티를 이용하여 인덱싱 스레드를 기동 시키는 클래스 
	private Logger 														logger;					///< LOG4J
	
	/**
	 * Init instance
	 *
	 * @return single instance
	 */
	public static synchronized KMSServer getInstance() {
		if (uniqueKMSServer == null) {
			uniqueKMSServer = new KMSServer();
		}

		return uniqueKMSServer;
	}
	
	/**
	 * LOG4J 인스턴스 가져오기
	 */
	public Logger getLogger() {
		// Returns null until startAgentService has stored a logger.
		return this.logger;
	}
	
	/**
	 * 트랜젝션 초기화
	 * 
	 * @param clazz	트랜잭션 클래스
	 */
	public void initTransaction(Class clazz) {
		// Replaces any earlier manager, so transactions registered through the previous one are no
		// longer found by runTransaction.
		transactionManager = new TransactionManager(clazz);
	}
	
	/**
	 * Progress 시작
	 * 
	 * @param progressStatus	Progress 상태 클래스로 {@link ProgressStatus} 인스턴스
	 */
	public void setProgress(ProgressStatus progressStatus) {
		// Only the reference is kept; it reaches KMSParamList objects created after this call, not
		// ones already in use.
		this.progressStatus = progressStatus;
	}
	
	@Override
	public void finalize() {
		// Called by the JVM before the instance is collected; it asks the manager to clear its
		// transactions.
		this.transactionManager.clearTransaction();
	}
	
	/**
	 * 에이전트 서비스 시작
	 * 
	 * @param servicePort			int, 서버 포트 번호
	 * @param tempDirPath		임시 저장 경로
	 * @param logger                클라이언트 log4j
	 */
	public void startAgentService(int servicePort, String tempDirPath, Logger logger)
	{
		// Settings are stored before the agent thread starts, because that thread receives this
		// instance and may read them right away.
		this.logger = logger;
		this.tempDirPath = tempDirPath;
		this.servicePort = servicePort;
		this.startAgentService();
	}
	
	/**
	 * 에이전트 쓰레드 시작
	 */
	private void startAgentService() {
		// The server object receives this instance, is bound to the port, and only then started as
		// a thread.
		this.agentServer = new KMSAgentServer(this);
		this.agentServer.startAgentService(servicePort);
		this.agentServer.start();
		
		// Blocks the caller, checking once a second, until the agent reports ready; an interrupted
		// sleep is ignored and the loop keeps waiting.
		while(agentServer.isReadyAgentService == false) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				
			}
		}

	}
	
	/**
	 * 릴레이 서버 서비스 시작
	 * 
	 * @param routerServerIP	라우터 서버 IP
	 * @param routerServerPort	라우터 서버 포트
	 * @param key				키
	 * @param serviceType		서비스 타입
	 */
	public void startRouterService(String routerServerIP, int routerServerPort, String key, String serviceType)
	{
		// relayServer must exist before isReady(true) or checkStatus runs, since those read its
		// ready flag, IP, terminal port and device key.
		this.relayServer = new KMSRelayServer(this);
		this.relayServer.startRouterService(routerServerIP, routerServerPort, key, serviceType);
		this.relayServer.start();
		
		// Same one-second polling as the agent start; the call returns only after the relay flag
		// becomes true.
		while(relayServer.m_bReadyRelayService == false) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				
			}
		}
	}

	/**
	 * 인덱싱 상태 확인 서버 시작
	 */
	public void startIndexingStatusCheckService() {
		// Unlike the two services above, this start does not wait for any ready flag.
		this.indexingCheckServer = new KMSIndexingStatusCheckServer(this);
		this.indexingCheckServer.start();
	}

	/**
	 * 에이전트 또는 릴레이 서버의 준비를 체크
	 * 
	 * @param isRelayCheck			릴레이 서버까지 확인할지 여부
	 */
	public boolean isReady(boolean isRelayCheck) {
		// With isRelayCheck true both flags must be set, which requires startRouterService to have
		// run first.
		if(isRelayCheck) {
			return agentServer.isReadyAgentService && relayServer.m_bReadyRelayService;
		} else {
			return agentServer.isReadyAgentService;
		}
	}
	
	/**
	 * 에이전트 또는 릴레이 서버 종료 체크
	 */
	public boolean isDone() {
		// A relay that was never started counts as done, so an agent-only setup finishes when the
		// agent alone is done.
		return agentServer.m_bDoneAgent && (relayServer == null || relayServer.m_bDoneRelay);
	}
	
	/**
	 * 에이전트 또는 릴레이 서버 중단
	 */
	public void stopService() throws IOException, InterruptedException
	{
		// Each server is stopped only if it was started; an exception from an earlier stopService
		// leaves the later ones running.
		if(agentServer != null)
			agentServer.stopService();
		if(relayServer != null)
			relayServer.stopService();
		if(indexingCheckServer != null)
			indexingCheckServer.stopService();
	}
	
	/**
	 * 트랜젝션 수행
	 * 
	 * @param tcpSocket       소켓
	 * @param isRelay      릴레이 서버
	 */
	public void runTransaction(Socket tcpSocket, boolean isRelay) throws IOException, KMSException {
		KMSComm oComm = new KMSComm(tcpSocket,true);
		KMSParamList oParamList = new KMSParamList(oComm, this.tempDirPath, progressStatus);
		// After recv, getOpCode and getIndexnumber describe the request, and dequeue returns its
		// parameters in the order the sender queued them.
		oParamList.recv(isRelay);
	
		//transaction에 대한 클라이언트 기록 로그
		logger.info(String.format("[%5d] opcode : %d, address : %s START(%s) ----", oParamList.getIndexnumber(), oParamList.getOpCode(), tcpSocket.getRemoteSocketAddress().toString(),isRelay?"relay":"agent"));
			
		// Each branch that takes parameters dequeues all of them before clear(), so that the reply
		// list contains only what the branch enqueues afterwards.
		switch(oParamList.getOpCode())
		{
		case KMSOpcode.KMS_OPCODE_PING:
			// Ping replies with an empty parameter list.
			oParamList.clear();
			oParamList.send();
			break;
		case KMSOpcode.KMS_OPCODE_PINGEX:
			// The device key sent by the caller is compared with this agent's key; an equal key
			// gets an empty reply, and any other key gets ERR_REQUESTBYWRONGUSER.
			String strDeviceKey = oParamList.dequeue().getStr();
			oParamList.clear();

			try {
				if(strDeviceKey.equals(KMSComm.getDeviceKey()) == false) {
					logger.error("wrong user request....");
					oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_REQUESTBYWRONGUSER, "wrong user request....");
				} else {
					oParamList.send();
				}
			} catch(KMSException kmsException) {//KMSException인 경우
				logger.error(kmsException.getMessage());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, kmsException.getErrCode(), kmsException.getErrMessage());
			} catch(Exception e) {
				logger.error(e.toString());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_SYSTEMERROR, e.toString());
			}
			break;
		case KMSOpcode.KMS_OPCODE_AGENT_CALLTRANSACTION:
			// The transaction name comes first and the XML payload second; a sender that swaps
			// them will have its XML looked up as a transaction name.
			String strTransaction = oParamList.dequeue().getStr();
			String strDataXML = oParamList.dequeue().getStr();

			oParamList.clear();
			try {
			    // The cast expects a MessageTransaction under that name; any other type throws
			    // ClassCastException, which the generic catch returns as ERR_SYSTEMERROR.
			    MessageTransaction trans = (MessageTransaction) transactionManager.getTransaction(strTransaction);
			    if (trans != null) {
			        // The XML that the transaction returns becomes the single reply parameter.
			        String strRetXML= trans.reqMessage(strTransaction, KMSComm.getDeviceKey(), strDataXML);

				    oParamList.enqueue(new KMSParam(oParamList, strRetXML));
			    } else {
					// Thrown inside the try so the catch below sends it back as an error reply
					// rather than letting it leave the method.
					throw new KMSException(KMSException.ERR_WRONGTRANSACTIONNAME, "The transaction name is not correct.");
			    }
			   
				oParamList.send();
			} catch(KMSException kmsException) {//KMSException인 경우
				logger.error(kmsException.getMessage());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, kmsException.getErrCode(), kmsException.getErrMessage());
			} catch(Exception e) {
				logger.error(e.toString());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_SYSTEMERROR, e.toString());
			}
			break;
		case KMSOpcode.KMS_OPCODE_KIS_CHANGEDDEVIDE:
			// Reuses the strDeviceKey variable declared in the PINGEX case, since all cases share
			// one switch scope.
			strDeviceKey = oParamList.dequeue().getStr();
			oParamList.clear();
			
		    // This case has no try/catch, so exceptions from reqMessage or send leave
		    // runTransaction and skip the END log line.
		    MessageTransaction trans = (MessageTransaction) transactionManager.getTransaction("was_updateindexingstatus");
		    if(trans == null) {
		    	KMSException kmsException = new KMSException(KMSException.ERR_WRONGTRANSACTIONNAME);
		    	logger.error(kmsException.getMessage());
		    	oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, kmsException.getErrCode(), kmsException.getErrMessage());
		    	break;
		    }
		    
		    // The sender's device key is passed both as the device key and as the data argument.
		    strDataXML = trans.reqMessage("was_updateindexingstatus", strDeviceKey, strDeviceKey);
		    oParamList.enqueue(new KMSParam(oParamList, strDataXML));
			
			oParamList.send();
			break;		
		case KMSOpcode.KMS_OPCODE_AGENT_DOWNLOADFILE:
			// Read in the same order as in the call case: transaction name first, then XML.
			String strTransactionDown = oParamList.dequeue().getStr();
			String strDataXMLDown = oParamList.dequeue().getStr();
			oParamList.clear();
			try {
				logger.info("Request transaction : " + strTransactionDown);
				DownloadTransaction transDown = (DownloadTransaction) (transactionManager.getTransaction(strTransactionDown));
				if (transDown != null) {
					// The transaction receives the temp directory and returns the file ID, path,
					// offset and delete flag used in the reply.
					ResDownloadFileInfo resDownFileInfo = transDown.reqFileDownload(strTransactionDown, KMSComm.getDeviceKey(), strDataXMLDown, this.tempDirPath);
					// The reply is an empty string parameter followed by a file parameter built
					// from the download info.
					oParamList.enqueue(new KMSParam(oParamList,""));
	
					oParamList.enqueue(new KMSParam(oParamList,
										resDownFileInfo.getFileID(),
										resDownFileInfo.getFilePath(),
										resDownFileInfo.getOffset(),
										resDownFileInfo.isDelete()));

					// When sending fails, the transaction is told the file was interrupted, and
					// the new KMSException makes the outer catch try an error reply.
					try {
						oParamList.send();
					} catch(Exception e) {
						transDown.onReqFileInterrupt( resDownFileInfo.getFileID(), KMSException.ERR_NETWORK_INTERRUPT);
						throw new KMSException(KMSException.ERR_NETWORK_INTERRUPT);
					}
				} else {
					throw new KMSException(KMSException.ERR_WRONGTRANSACTIONNAME);
				}
			} catch(KMSException kmsException) {//KMSException인 경우
				logger.error(kmsException.getMessage());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, kmsException.getErrCode(), kmsException.getErrMessage());
			} catch(Exception e) {
				logger.error(e.toString());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_SYSTEMERROR, e.toString());
			}
			break;
		case KMSOpcode.KMS_OPCODE_AGENT_UPLOADFILE:
			String strTransactionUp = oParamList.dequeue().getStr();
			String strDataXMLUp = oParamList.dequeue().getStr();
			// The third parameter is a file; its path string is passed to reqUploadFileUpload
			// along with the name and XML.
			String strUploadFilePath = oParamList.dequeue().getFile(null);

			oParamList.clear();
			
			try {
			    logger.info("Request transaction : " + strTransactionUp);
			    
			    UploadTransaction transUp = (UploadTransaction) transactionManager.getTransaction(strTransactionUp);

				if(transUp != null) {
				    String strRetXML= transUp.reqUploadFileUpload(strTransactionUp, KMSComm.getDeviceKey(), strDataXMLUp, strUploadFilePath);
					
					oParamList.enqueue(new KMSParam(oParamList, strRetXML));
					oParamList.send();
				} else {
					throw new KMSException(KMSException.ERR_WRONGTRANSACTIONNAME);
				}
			} catch(KMSException kmsException) {//KMSException인 경우
				logger.error(kmsException.getMessage());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, kmsException.getErrCode(), kmsException.getErrMessage());
			} catch(Exception e) {
				logger.error(e.toString());
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_SYSTEMERROR, e.toString());
			}

			break;
		case KMSOpcode.KMS_OPCODE_AGENT_NOTIFY:
			String strNotifyJson = oParamList.dequeue().getStr();
			oParamList.clear();
			try {
			    // Reuses the trans variable from the device-change case; the "kms_notify"
			    // transaction must be registered, but it is never called here.
			    trans = (MessageTransaction) transactionManager.getTransaction("kms_notify");
			    if(trans == null) {
			    	throw new KMSException(KMSException.ERR_WRONGTRANSACTIONNAME);
			    }

			    Gson gson = new Gson();
			    // The JSON is parsed with Gson into JsonNotify; a parse failure is reported as
			    // ERR_SYSTEMERROR by the generic catch.
			    JsonNotify jsonNotify = gson.fromJson(strNotifyJson,JsonNotify.class);
			    
			    // Only "changed_device_info" starts a KMSServerRefresh thread, and the reply goes
			    // out without waiting for it; any other type gets only the empty reply.
			    if(jsonNotify.getNotitype().equals("changed_device_info")) {
			    	KMSServerRefresh refresh = new KMSServerRefresh(this);
			    	refresh.start();
			    }
			    oParamList.send();
			} catch(KMSException kmsException) {
				// Same error handling as the other cases, except that the reply is sent before the
				// message is logged.
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, kmsException.getErrCode(), kmsException.getErrMessage());
				logger.error(kmsException.getMessage());
			} catch(Exception e) {
				oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_SYSTEMERROR, e.toString());
				logger.error(e.toString());
			}
			break;
		case KMSOpcode.KMS_OPCODE_KIS_KILL:
			// only a program of this machine may end the agent, and not through the relay
			if(!isRelay && tcpSocket.getInetAddress().isLoopbackAddress())
				System.exit(-1);
			// System.exit does not return, so only requests that fail the check reach this error
			// reply.
			logger.error("wrong user request....");
			oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_REQUESTBYWRONGUSER, "wrong user request....");
		    break;
		
		default:
			// Any opcode not listed above gets ERR_NOTEXISTTRANSACTINTYPE, with no parameters
			// dequeued.
			logger.error("It is not the one of the transaction types.");
			oParamList.sendError(KMSOpcode.KMS_OPCODE_ERROR, KMSException.ERR_NOTEXISTTRANSACTINTYPE, "It is not the one of the transaction types.");
			break;
		}
		
		// The index number lets this END line be matched to the START line of the same request.
		logger.info(String.format("[%5d] opcode : %d END ----", oParamList.getIndexnumber(), oParamList.getOpCode()));
	}

	/**
	 * 릴레이 서버 등록
	 * 
	 * @param tcpSocket			소켓
	 * @param key				키
	 * @param serviceType		서비스 타입
	 */
	public void registerToRelayServer(Socket tcpSocket, String key, String serviceType) throws IOException, KMSException {
		// Builds a request on the given socket; the relay reads the key, service type, local
		// address and service port in this order.
		KMSParamList oParamList = new KMSParamList(new KMSComm(tcpSocket, false));
	
		oParamList.enqueue(new KMSParam(oParamList,key));
		oParamList.enqueue(new KMSParam(oParamList, serviceType));
		// The local address of this socket's end is sent with servicePort, so the relay knows
		// which address and port this agent listens on.
		oParamList.enqueue(new KMSParam(oParamList,tcpSocket.getLocalAddress().getHostAddress()));
		oParamList.enqueue(new KMSParam(oParamList, servicePort));
	
		// The reply from remoteCall is not checked; only exceptions raised by the call itself
		// reach the caller.
		oParamList.remoteCall(KMSOpcode.KMS_OPCODE_RELAY_REGIST,false);
	}
	
	/**
	 * 릴레이 서버를 가져오기
	 * 
	 * @param routerServerIP			라우터 아이피
	 * @param routerServerPort    		포트 번호
	 * @param deviceKey 				디바이스 키
	 * @param pRelayServer				릴레이 서버
	 * @param pRelayServerPort			릴레이 서버 포트
	 * @param pRelayTerminalServePort	릴레이 단말서버 포트
	 */
	public void getRelayServer(String routerServerIP, int routerServerPort, String deviceKey, String[] pRelayServer, int[] pRelayServerPort
                                     , int[] pRelayTerminalServePort) throws IOException, KMSException {
		// Results come back through element 0 of each array argument, so every array must have
		// length at least 1.
		Socket tcpSocket = null;
		InetAddress oAddress;
		try {
			oAddress = InetAddress.getByName(routerServerIP);
			tcpSocket = new Socket(oAddress, routerServerPort);
			
			KMSComm comm = new KMSComm(tcpSocket, false);
			KMSParamList oParamList = new KMSParamList(comm);
			oParamList.enqueue(new KMSParam(oParamList, deviceKey));
			oParamList.remoteCall(KMSOpcode.KMS_OPCODE_ROUTER_ALLOCRELAYSERVER, false);

			// An error reply carries an int code and then a message; Java evaluates arguments left
			// to right, so the code is dequeued first.
			if (oParamList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
				throw new KMSException(oParamList.dequeue().getInt(), oParamList.dequeue().getStr());
			} else {
				// A success reply carries the relay host, then the relay port, then the terminal
				// port.
				pRelayServer[0] = oParamList.dequeue().getStr();
				pRelayServerPort[0]= oParamList.dequeue().getInt();
				pRelayTerminalServePort[0] = oParamList.dequeue().getInt();
			}
		} finally {
			// Closes the socket whether or not the call succeeded; closeQuietly ignores a null
			// socket, for example when the connect failed.
			IOUtils.closeQuietly(tcpSocket);
		}
	}
	
	/**
	 * KIS로 요청하기
	 * 
	 * @param pSendBuf	보내는 버퍼
	 */
	public String requestToKISByCall(String pSendBuf) throws KMSException {
		// Each call opens a new connection to the loopback address on port 50014, sends one
		// parameter, and returns the first reply string.
		Socket tcpSocket = null;
		InetAddress inetAddr;
		
		try {
			inetAddr = InetAddress.getByName("127.0.0.1");
			tcpSocket = new Socket(inetAddr, 50014);
			
			KMSComm oComm = new KMSComm(tcpSocket, false);
			KMSParamList oParamList = new KMSParamList(oComm);
			oParamList.enqueue(new KMSParam(oParamList, pSendBuf));
			oParamList.remoteCall(KMSOpcode.KMS_OPCODE_KIS, false);

			if (oParamList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
				throw new KMSException(oParamList.dequeue().getInt(), oParamList.dequeue().getStr());
			} else {
				return oParamList.dequeue().getStr();
			}
		} catch(KMSException e) {
			logger.error(e.getMessage());
			throw e;
		} catch(Exception e) {
			System.out.println(e.toString());
			throw new KMSException(KMSException.ERR_CANNOT_CONNECTKIS, "Cannot connect to KIS.");
		} finally {
			IOUtils.closeQuietly(tcpSocket);
		}
	}
	
	/**
	 * 색인 상태를 체크
	 */
	public void checkIndexingStatus()
	{
		try{			
			// The lock is released in finally, so an exception from checkStatus cannot leave later
			// calls blocked.
			mutexIndexStatus.lock();
			checkStatus();
		}finally{
			mutexIndexStatus.unlock();
		}
	}
	
	/**
	 * 색인 상태를 확인
	 */
	private void checkStatus() {
		Socket tcpSocket = null;
		try {
			// Needs startRouterService to have run; the request goes to the relay's terminal port
			// and carries this relay's device key.
			InetAddress oAddress = InetAddress.getByName(this.relayServer.getRelayServerIP());
			tcpSocket = new Socket(oAddress, this.relayServer.getRelayServerTerminalPort());
		    KMSComm oComm = new KMSComm(tcpSocket, false);
		    KMSParamList oParamList = new KMSParamList(oComm);

		    oParamList.enqueue(new KMSParam(oParamList, this.relayServer.getDeviceKey()));
	        oParamList.remoteCall(KMSOpcode.KMS_OPCODE_RELAY_GETLISTINDEXINGSTATUS, false);
	        
			if (oParamList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
				KMSException ex = new KMSException(oParamList.dequeue().getInt(), oParamList.dequeue().getStr());
				logger.error(ex.getMessage());
				throw ex;
			} 
			
	        String strIndexStatusXML = oParamList.dequeue().getStr();
	        // Closed as soon as the reply is read; the close in finally then has no further effect
	        // on the already closed socket.
	        tcpSocket.close();
	        
			List<ResDeviceInfo> listDeviceInfoWAS = new ArrayList<ResDeviceInfo>();  //WAS에서 받은   디바이스 리스트 정보들
			List<ResDeviceInfo> listDeviceInfoKIS = new ArrayList<ResDeviceInfo>();  //현재 KIS 디바이스 리스트 정보들
			
			// The reply XML is unmarshalled with JAXB; a transaction that is not a
			// ResIndexingStatusInfo throws ClassCastException, which the catch below does not
			// cover.
			JAXBContext 	kmsContext 	= JAXBContext.newInstance(KMSResponse.class);
			Unmarshaller 	unmarshaller= kmsContext.createUnmarshaller();			
			KMSResponse  	response 	= (KMSResponse) unmarshaller.unmarshal( new StringReader(strIndexStatusXML) );
			
			ResIndexingStatusInfo resRoot = (ResIndexingStatusInfo) response.getTransaction();

			List<ResDeviceInfo> templistDevice   = resRoot.getListDeviceInfo();

			// A null list stops the method before any local indexer is read. An empty but non-null
			// list is not caught here and leads to every local indexer being removed in step 1.
			if(templistDevice == null) {
				if(logger != null) {
					logger.info("the device registered in relay server is empty.");
				}
				return;
			}
			
			//현재 릴레이 서버의 디바이스 키를 호스트로 가진 디바이스만 추린다.
			for(ResDeviceInfo deviceInfo : templistDevice) {
				// Example: with this relay's key "A", a device whose host key is "B" is dropped
				// and is neither created nor removed here.
				if(deviceInfo.getHostkey().equals(this.relayServer.getDeviceKey())) {
					listDeviceInfoWAS.add(deviceInfo);
				}
			}
			
			// The count gives how many Indexer subkeys to read, named Indexer0 through
			// Indexer(count-1).
			long nCount = KMSProperty.readDWord("HKCU\\Software\\KonanLink\\KIS\\Indexers", "IndexerCount");

			//get kis indexing
			for(int i =0; i <nCount ; i++) {
				// Example: with a count of 3 on Windows, only Indexer0 and Indexer2 are read.
				if (SystemUtils.IS_OS_WINDOWS && i == 1) { //윈도우에서는 1번 인덱서를 건너뛴다
					continue;
				}
				ResDeviceInfo deviceinfo = new ResDeviceInfo();
				// Each local entry collects its device key, target and status from its own Indexer
				// subkey.
				deviceinfo.setDevicekey(KMSProperty.readString("HKCU\\Software\\KonanLink\\KIS\\Indexers\\Indexer" + Integer.toString(i), "devicekey"));
				deviceinfo.setStrTarget(KMSProperty.readString("HKCU\\Software\\KonanLink\\KIS\\Indexers\\Indexer" + Integer.toString(i),"target"));
				deviceinfo.setStatus(KMSProperty.readDWord("HKCU\\Software\\KonanLink\\KIS\\Indexers\\Indexer" + Integer.toString(i),"status"));
				
				String oauthurl = KMSProperty.readString("HKCU\\Software\\KonanLink\\KIS\\Indexers\\Indexer" + Integer.toString(i),"oauthurl");
				//imap, pop3는 Base64로 인코딩된 값을 디코딩해서 사용
				if(!deviceinfo.getStrTarget().equals("imap") && !deviceinfo.getStrTarget().equals("pop3"))
					deviceinfo.setAccesstoken(oauthurl);
				else
					deviceinfo.setAccesstoken(new String(Base64.decodeBase64(oauthurl)));
				
				listDeviceInfoKIS.add(deviceinfo);
			}

			//KIS IndexingStatus와 WAS IndexingStatus 비교하여 필요한 작업 수행
			boolean bFind = false;
			//1.KIS에만 있고 WAS에는 없는 디바이스 : 삭제
			for (ResDeviceInfo deviceinfoBase : listDeviceInfoKIS) 
			{
				// 찾았는지 설정
				bFind = false;
	
				// Matching uses the device key alone; a device present on both sides is left to
				// step 2, even if its target differs.
				for (ResDeviceInfo deviceinfo : listDeviceInfoWAS) 
				{
					//찾았을 경우
					if (deviceinfoBase.getDevicekey().equals(deviceinfo.getDevicekey())) 
					{
						bFind = true;
						break;
					}
				}

				if (!bFind) 
				{
					// Each command is a separate loopback request; a KMSException here ends the
					// whole reconciliation through the catch at the bottom.
					this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "remove", "");
				}
			}
			
			//2.WAS의 디바이스를 KIS와 비교하여 상태에 따라 생성/재시작/삭제, KIS에 없으면 생성
			for (ResDeviceInfo deviceinfoBase : listDeviceInfoWAS)
			{
				// 찾았는지 설정
				bFind = false;

				for (ResDeviceInfo deviceinfo : listDeviceInfoKIS)
				{
					//찾았을 경우
					if (deviceinfoBase.getDevicekey().equals(deviceinfo.getDevicekey()))
					{
						bFind = true;
						
						if (logger != null) 
						{
							logger.debug(String.format("m_setIndexing WAS target[%s], indexingstatus[%s]",deviceinfoBase.getStrTarget(), deviceinfoBase.getStrIndexingStatus()));
						}
						if (logger != null) 
						{
							logger.debug(String.format("m_setIndexing KIS target[%s], indexingstatus[%s]",deviceinfo.getStrTarget(), deviceinfo.getStrIndexingStatus()));
						}
									
						// Example: KIS "none" with WAS "exist" leads to create, and KIS "expired"
						// with WAS "exist" leads to restart. Otherwise WAS "none" leads to remove
						// and WAS "expired" leads to expired. Any other mismatch, such as KIS
						// "exist" with WAS "none", falls to the remove branch, while an unknown
						// WAS status sends nothing.
						if ( !deviceinfoBase.getStrIndexingStatus().equals(deviceinfo.getStrIndexingStatus()) ) 
						{						

							if (deviceinfo.getStrIndexingStatus().equals("none") && deviceinfoBase.getStrIndexingStatus().equals("exist")) 
							{
								if (logger != null) 
								{
									logger.info(String.format("m_setIndexing create target[%s], devicekey[%s]",deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey()));
								}
								this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "create", deviceinfoBase.getAccesstoken());
							}
							else if (deviceinfo.getStrIndexingStatus().equals("expired") && deviceinfoBase.getStrIndexingStatus().equals("exist")) 
							{
								if (logger != null) 
								{
									logger.info(String.format("m_setIndexing restart target[%s], devicekey[%s]",deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey()));
								}
								this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "restart", deviceinfoBase.getAccesstoken());
							}
							else if (deviceinfoBase.getStrIndexingStatus().equals("none")) 
							{
								if (logger != null) 
								{
									logger.info(String.format("m_setIndexing remove target[%s], devicekey[%s]",deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey()));
								}
		
								this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "remove", "");
							}
							else if (deviceinfoBase.getStrIndexingStatus().equals("expired")) 
							{
								if (logger != null) 
								{
									logger.info(String.format("m_setIndexing expired target[%s], devicekey[%s]",deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey()));
								}
		
								this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "expired", "");
							}
						}
						else
						{	
							//색인 중이면서도 계정정보가 바뀐경우.
							if( deviceinfoBase.getStrIndexingStatus().equals("exist") && 
								!deviceinfoBase.getAccesstoken().equals(deviceinfo.getAccesstoken()) &&
									(deviceinfoBase.getStrTarget().equals("dropbox") 		|| 
											deviceinfoBase.getStrTarget().equals("googledrive") ||
											deviceinfoBase.getStrTarget().equals("evernote")	||
									 		deviceinfoBase.getStrTarget().equals("pop3") ))
							{
								if (logger != null) 
								{
									logger.error(String.format("m_setIndexing restart target[{%s}], devicekey[{%s}]",deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey()));
								}
								this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "restart", deviceinfoBase.getAccesstoken());
							}
						}
					}
				}

				//KIS에 없는 디바이스는 생성
				if(!bFind)
				{
					// A WAS device that no KIS entry matched is created with the WAS access token,
					// whatever its WAS status is.
					this.setIndexing(deviceinfoBase.getStrTarget(), deviceinfoBase.getDevicekey(), "create", deviceinfoBase.getAccesstoken());
				}
			}
		} catch(IOException | JAXBException | KMSException e) {
			// The error is only printed, and the method returns normally, so checkIndexingStatus
			// callers are not told that reconciliation failed.
			e.printStackTrace();
			System.out.println(e.getMessage());
		} finally {
			IOUtils.closeQuietly(tcpSocket);
		}
		
	}
	/**
	 * KIS 설정하기
	 * <pre>
	 *   <b>기능 상세</b> KIS 설정하기 
	 * </pre>
	 * @param	strTarget		타겟
	 * @param	strDeviceKey	deviceKey
	 * @param	strCommand		커맨드 명령
	 * @param	strOAuthKey		OAuth 키
	 * @return  void
	 */
	private void setIndexing(String strTarget, String strDeviceKey, String strCommand, String strOAuthKey) throws KMSException {
		// The target, device key and command go in as element text, and the OAuth value goes
		// inside a CDATA section.
		String strSend = "<kms_resquest><kms_setindexing>";
		strSend += ("<target>" + strTarget + "</target>");
		strSend += ("<devicekey>" + strDeviceKey + "</devicekey>");
		strSend += ("<command>" + strCommand + "</command>");
		strSend += ("<oauthurl><![CDATA[" + strOAuthKey + "]]></oauthurl>");
		strSend += "</kms_setindexing></kms_resquest>";
		// A failure comes back as a KMSException from requestToKISByCall; the reply text is logged
		// only at debug level.
		String strRecv = requestToKISByCall(strSend);
		logger.debug(strRecv);
	}
	
	/**
	 * 키 체크하기
	 * <pre>
	 *   <b>기능 상세</b> 키를 체크 
	 * </pre>
	 * @param	strReqXML	KMS Request xml
	 * @return  boolean
	 */
	private boolean checkHostDeviceKey(String strReqXML) throws KMSException {
		try {
			// Unmarshals the request XML and returns true only when its host device key equals
			// this agent's key from KMSComm; malformed XML is rethrown as ERR_REQUESTBYWRONGUSER.
			KMSRequest kmsRequest = (KMSRequest) JAXBContext.newInstance(KMSRequest.class).createUnmarshaller().unmarshal( new StringReader(strReqXML) );
            
            String hostDeviceKey = kmsRequest.getHostdevicekey();
			logger.debug("Request Devicekey : " + hostDeviceKey);
			logger.debug("Devicekey : " + KMSComm.getDeviceKey());
			
			if(hostDeviceKey.equals(KMSComm.getDeviceKey()) == false) {
				return false;
			}
		} catch (JAXBException e) {
			throw new KMSException(KMSException.ERR_REQUESTBYWRONGUSER, e.toString());
		}
		
		return true;
	}
}
