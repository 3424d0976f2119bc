/*
 * Sends opcode-tagged requests over TCP through KMSComm and KMSParamList, either to an agent
 * directly or to an agent reached through a relay. Static helpers each open their own socket,
 * enqueue string parameters, call remoteCall and read the reply by dequeuing values in the order
 * the server sent them. An error reply always carries an int code followed by a string message.
 * Instance methods connect lazily, and in relay mode they first send a BYPASS call with the user
 * name and host key before the real request. Each instance call closes the socket in its finally
 * block, so every call runs on a fresh connection.
 */
package com.alsarel.search.agent;

import com.alsarel.search.agent.constant.KMSOpcode;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;
import com.alsarel.search.agent.server.ProgressStatus;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance is bound to a single target, an agent or a relay, set by its constructor;
 * m_paramList and m_strSaveFileName keep per-call state that downloadStop reads.
 */
public class KMSClient {
    /**
     * Replaced at the start of every transaction and left set afterwards, so downloadStop acts on
     * the most recent list, finished or not.
     */
    private KMSParamList m_paramList = null;

    private KMSComm m_oComm = null;
    private String m_strRelayIP = "";
    private int m_nRelayPort = 0;
    private String m_strAgentIP = "";
    private int m_nAgentPort = 0;
    private String m_strUserName = "";
    private String m_strHostKey = "";
    /**
     * Set only after both the socket and KMSComm are created in connect, and cleared by
     * disconnect.
     */
    private boolean m_bConnected = false;

    /**
     * Both constructors overwrite the initial none value, so an instance always holds agent or
     * agentviarelay.
     */
    public enum ConnectType {
        none, agent, agentviarelay
    }

    private ConnectType m_enumConnectType = ConnectType.none;
    private String m_strSaveFileName = "";
    private Socket m_tcpSocket = null;

    /**
     * Static, so relay-routed calls from every KMSClient instance in the JVM run one at a time;
     * direct agent calls never take it.
     */
    private static final Lock lock = new ReentrantLock();

    /**
     * The user name and host key are sent in a BYPASS call before each instance request to name
     * the agent behind the relay.
     */
    public KMSClient(String strRelayIP, int nPort, String strUserName, String strHostKey) {
        m_enumConnectType = ConnectType.agentviarelay;
        m_strRelayIP = strRelayIP;
        m_nRelayPort = nPort;
        m_strUserName = strUserName;
        m_strHostKey = strHostKey;
    }

    /**
     * User name and host key stay empty here; they are never sent, because sendTargetInfo runs
     * only in relay mode.
     */
    public KMSClient(String strAgentIP, int nPort) {
        m_enumConnectType = ConnectType.agent;
        m_strAgentIP = strAgentIP;
        m_nAgentPort = nPort;
    }

    @Override
    public void finalize() {

    }

    public String getHostKey() {
        return m_strHostKey;
    }

    /**
     * Results come back through the first element of the two caller-supplied arrays, which must
     * each have length of at least one; the reply is read as address string, an unused int, then
     * port int.
     */
    public static void getRelayServerInfo(String strRouterServerIP, int nRouterServerPort, String strDeviceKey, String[] strRelayServerIP, int[] nRelayServerPort) throws IOException, KMSException {
        InetAddress serverAddr = InetAddress.getByName(strRouterServerIP);
        Socket tcpSocket = new Socket(serverAddr, nRouterServerPort);
        KMSComm oComm = new KMSComm(tcpSocket, false);
        KMSParamList paramList = new KMSParamList(oComm);
        paramList.enqueue(new KMSParam(paramList, strDeviceKey));
        paramList.remoteCall(KMSOpcode.KMS_OPCODE_ROUTER_ALLOCRELAYSERVER, false);
        if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
            // Java evaluates arguments left to right, so the code is dequeued before the message,
            // matching the order of the error reply.
            throw (new KMSException(paramList.dequeue().getInt(), paramList.dequeue().getStr()));
        }
        strRelayServerIP[0] = paramList.dequeue().getStr();
        // the value between address and port is not used
        paramList.dequeue().getInt();
        nRelayServerPort[0] = paramList.dequeue().getInt();
    }

    /**
     * Sends the user name and source identifier as two strings and stores the single reply string
     * in strTargetIdentifier[0].
     */
    public static void getIndentifierforIndexing(String strRouterServerIP, int nRouterServerPort, String strUserName, String strSourceIdentifier, String[] strTargetIdentifier) throws IOException, KMSException {
        InetAddress serverAddr = InetAddress.getByName(strRouterServerIP);
        Socket tcpSocket = new Socket(serverAddr, nRouterServerPort);
        KMSComm oComm = new KMSComm(tcpSocket, false);
        KMSParamList paramList = new KMSParamList(oComm);
        paramList.enqueue(new KMSParam(paramList, strUserName));
        paramList.enqueue(new KMSParam(paramList, strSourceIdentifier));
        paramList.remoteCall(KMSOpcode.KMS_OPCODE_ROUTER_GETMAINAGENTIDENTIFIER, false);
        if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
            throw (new KMSException(paramList.dequeue().getInt(), paramList.dequeue().getStr()));
        }
        strTargetIdentifier[0] = paramList.dequeue().getStr();
    }

    /**
     * One request to the relay carrying the user name; the reply is a single string returned as
     * is.
     */
    public static String getListHostInfo(String strRelayIP, int nPort, String strUserName) throws IOException, KMSException {
        InetAddress serverAddr = InetAddress.getByName(strRelayIP);
        Socket tcpSocket = new Socket(serverAddr, nPort);
        KMSComm oComm = new KMSComm(tcpSocket, false);
        KMSParamList paramList = new KMSParamList(oComm);
        paramList.enqueue(new KMSParam(paramList, strUserName));
        paramList.remoteCall(KMSOpcode.KMS_OPCODE_RELAY_GETLISTHOSTINFO, false);
        if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
            throw (new KMSException(paramList.dequeue().getInt(), paramList.dequeue().getStr()));
        }
        return paramList.dequeue().getStr();
    }

    /**
     * The timeout applies only to the connect step; any exception, including a connect timeout,
     * and an error reply both yield false.
     */
    public static boolean pingEx(String strTargetIP, int nPort, String deviceKey, int nTimeOut) {
        try {
            SocketAddress sockaddr = new InetSocketAddress(strTargetIP, nPort);
            Socket tcpSocket = new Socket();
            tcpSocket.connect(sockaddr, nTimeOut);
            KMSComm oComm = new KMSComm(tcpSocket, false);
            KMSParamList paramList = new KMSParamList(oComm);
            paramList.enqueue(new KMSParam(paramList, deviceKey));
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_PINGEX, false);
            if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR)
                return false;
            tcpSocket.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Two requests share one socket: BYPASS with user name and device key, then PINGEX with the
     * device key; a BYPASS error throws KMSException, which the catch below turns into false.
     */
    public static boolean pingEx(String strRelayServerIP, int nRelayServerPort, String strUserName, String strDeviceKey, int nTimeOut) {
        try {
            SocketAddress sockaddr = new InetSocketAddress(strRelayServerIP, nRelayServerPort);
            Socket tcpSocket = new Socket();
            tcpSocket.connect(sockaddr, nTimeOut);
            KMSComm oComm = new KMSComm(tcpSocket, false);
            KMSParamList paramList = new KMSParamList(oComm);
            paramList.enqueue(new KMSParam(paramList, strUserName));
            paramList.enqueue(new KMSParam(paramList, strDeviceKey));
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_BYPASS, false);
            if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
                throw (new KMSException(paramList.dequeue().getInt()));
            }
            // Clearing drops the BYPASS reply values so the PINGEX request carries only the device
            // key.
            paramList.clear();
            paramList.enqueue(new KMSParam(paramList, strDeviceKey));
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_PINGEX, false);
            if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR)
                return false;
            tcpSocket.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Sends PING with no parameters; true means the server answered with a non-error opcode.
     */
    public static boolean ping(String strTargetIP, int nPort, int nTimeOut) {
        try {
            SocketAddress sockaddr = new InetSocketAddress(strTargetIP, nPort);
            Socket tcpSocket = new Socket();
            tcpSocket.connect(sockaddr, nTimeOut);
            KMSComm oComm = new KMSComm(tcpSocket, false);
            KMSParamList paramList = new KMSParamList(oComm);
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_PING, false);
            if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR)
                return false;
            tcpSocket.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same relay path as the relay pingEx, but the second request is a parameterless PING.
     */
    public static boolean ping(String strRelayServerIP, int nRelayServerPort, String strUserName, String strDeviceKey, int nTimeOut) {
        try {
            SocketAddress sockaddr = new InetSocketAddress(strRelayServerIP, nRelayServerPort);
            Socket tcpSocket = new Socket();
            tcpSocket.connect(sockaddr, nTimeOut);
            KMSComm oComm = new KMSComm(tcpSocket, false);
            KMSParamList paramList = new KMSParamList(oComm);
            paramList.enqueue(new KMSParam(paramList, strUserName));
            paramList.enqueue(new KMSParam(paramList, strDeviceKey));
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_BYPASS, false);
            if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
                throw (new KMSException(paramList.dequeue().getInt()));
            }
            // Without this clear, leftover BYPASS reply values would sit in the list ahead of the
            // PING request.
            paramList.clear();
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_PING, false);
            if (paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR)
                return false;
            tcpSocket.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true at once if already connected; on any failure it returns false and m_bConnected
     * stays false.
     */
    public boolean connect() {
        if (m_bConnected)
            return true;
        String strHostName = "";
        int nPort = 0;
        // Every type other than agent uses the relay address, which for these constructors means
        // agentviarelay.
        if (m_enumConnectType == ConnectType.agent) {
            strHostName = m_strAgentIP;
            nPort = m_nAgentPort;
        } else {
            strHostName = m_strRelayIP;
            nPort = m_nRelayPort;
        }
        try {
            InetAddress serverAddr = InetAddress.getByName(strHostName);
            m_tcpSocket = new Socket(serverAddr, nPort);

            m_oComm = new KMSComm(m_tcpSocket, false);

        } catch (Exception ex) {
            return false;
        }
        m_bConnected = true;
        return true;
    }

    /**
     * Returns quietly when not connected, so the finally blocks can call it unconditionally.
     */
    private void disconnect() throws IOException, KMSException {
        if (!m_bConnected)
            return;
        m_tcpSocket.close();
        m_bConnected = false;

    }

    /**
     * Does nothing before the first transaction, since m_paramList is null until then; passes the
     * local file name saved by the last download or upload.
     */
    public void downloadStop() throws IOException, KMSException {
        if (m_paramList != null) {
            m_paramList.stop(m_strSaveFileName);
        }
    }

    /**
     * Order is connect, lock in relay mode, new parameter list, BYPASS in relay mode, then
     * CALLTRANSACTION with the name and message; beEndlessWaiting goes straight to remoteCall.
     */
    public String callTransaction(String strTRName, String strSendMsg, Boolean beEndlessWaiting) throws KMSException, IOException {
        if (!connect())
            throw (new KMSException(KMSException.ERR_NOTCONNECTEDSERVER));

        if (m_oComm == null)
            throw (new KMSException(KMSException.ERR_FAILCONNECTEDSERVER));
        // The lock is taken before the try so the finally block only unlocks a lock that was
        // acquired; the same type test guards both.
        if (m_enumConnectType == ConnectType.agentviarelay)
            lock.lock();
        String strResponseMsg = "";
        try {
            m_paramList = new KMSParamList(m_oComm);
            if (m_enumConnectType == ConnectType.agentviarelay) {
                sendTargetInfo();
            }
            // Discards any BYPASS reply values so the request holds exactly the name and message.
            m_paramList.clear();
            m_paramList.enqueue(new KMSParam(m_paramList, strTRName));
            m_paramList.enqueue(new KMSParam(m_paramList, strSendMsg));
            m_paramList.remoteCall(KMSOpcode.KMS_OPCODE_AGENT_CALLTRANSACTION, beEndlessWaiting);
            if (m_paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
                // Dequeue order matches the error reply: int code first, then message string.
                throw (new KMSException(m_paramList.dequeue().getInt(), m_paramList.dequeue().getStr()));
            }
            strResponseMsg = m_paramList.dequeue().getStr();
        } finally {
            if (m_enumConnectType == ConnectType.agentviarelay)
                lock.unlock();
            // Runs after success or failure, so the next call always reconnects.
            disconnect();
        }
        return strResponseMsg;

    }

    /**
     * The parameter list is built with the local root path and progress status, which the file
     * transfer uses when getFile writes the received file.
     */
    public String downloadFile(String strTRName, String strSendMsg, String strRootPathOnLocal, String strFileNameOnLocal, ProgressStatus ps, Boolean beEndlessWaiting)
            throws IOException, KMSException {
        System.out.println("getfile-filename:[" + strFileNameOnLocal + "]");
        if (!connect())
            throw (new KMSException(KMSException.ERR_NOTCONNECTEDSERVER));

        if (m_oComm == null)
            throw (new KMSException(KMSException.ERR_FAILCONNECTEDSERVER));
        if (m_enumConnectType == ConnectType.agentviarelay)
            lock.lock();
        String strFullPath = "";
        try {
            m_strSaveFileName = strFileNameOnLocal;
            m_paramList = new KMSParamList(m_oComm, strRootPathOnLocal, ps);
            if (m_enumConnectType == ConnectType.agentviarelay) {
                sendTargetInfo();
            }
            m_paramList.clear();
            m_paramList.enqueue(new KMSParam(m_paramList, strTRName));
            m_paramList.enqueue(new KMSParam(m_paramList, strSendMsg));
            m_paramList.remoteCall(KMSOpcode.KMS_OPCODE_AGENT_DOWNLOADFILE, beEndlessWaiting);
            if (m_paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
                throw (new KMSException(m_paramList.dequeue().getInt(), m_paramList.dequeue().getStr()));
            }
            // The first reply value is a string that is read and discarded to reach the file value
            // behind it.
            m_paramList.dequeue().getStr();
            // The returned path is whatever getFile reports for the saved file under the local
            // root.
            strFullPath = m_paramList.dequeue().getFile(strFileNameOnLocal);
        } finally {
            if (m_enumConnectType == ConnectType.agentviarelay)
                lock.unlock();
            disconnect();
        }
        return strFullPath;

    }

    /**
     * Like callTransaction, but a third file parameter describes the local file to send, and the
     * reply string is returned.
     */
    public String uploadFile(String strTRName, String strSendMsg, String strRootPathOnLocal, String strFileNameOnLocal, ProgressStatus ps, int nFileID, Boolean beEndlessWaiting)
            throws IOException, KMSException {
        if (!connect())
            throw (new KMSException(KMSException.ERR_NOTCONNECTEDSERVER));

        if (m_oComm == null)
            throw (new KMSException(KMSException.ERR_FAILCONNECTEDSERVER));
        if (m_enumConnectType == ConnectType.agentviarelay)
            lock.lock();

        // The local file is the root path joined with the file name; its canonical form is sent
        // below.
        File f = new File(strRootPathOnLocal, strFileNameOnLocal);
        System.out.print(f.getPath());
        String strResponseMsg = "";
        try {
            m_strSaveFileName = strFileNameOnLocal;
            m_paramList = new KMSParamList(m_oComm, strRootPathOnLocal, ps);
            if (m_enumConnectType == ConnectType.agentviarelay) {
                sendTargetInfo();
            }
            m_paramList.clear();
            m_paramList.enqueue(new KMSParam(m_paramList, strTRName));
            m_paramList.enqueue(new KMSParam(m_paramList, strSendMsg));
            // The file parameter carries the caller's file ID, the canonical local path, 0L and
            // false.
            m_paramList.enqueue(new KMSParam(m_paramList, nFileID, f.getCanonicalPath() , 0L, false));
            m_paramList.remoteCall(KMSOpcode.KMS_OPCODE_AGENT_UPLOADFILE,  beEndlessWaiting);
            if (m_paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
                throw (new KMSException(m_paramList.dequeue().getInt(), m_paramList.dequeue().getStr()));
            }
            strResponseMsg = m_paramList.dequeue().getStr();

        } finally {
            if (m_enumConnectType == ConnectType.agentviarelay)
                lock.unlock();
            disconnect();
        }
        return strResponseMsg;
    }

    /**
     * Expects a fresh m_paramList; sends user name and host key under BYPASS, and on an error
     * reply throws with the code only, without reading a message.
     */
    private void sendTargetInfo() throws IOException, KMSException {
        m_paramList.enqueue(new KMSParam(m_paramList, m_strUserName));
        m_paramList.enqueue(new KMSParam(m_paramList, m_strHostKey));
        m_paramList.remoteCall(KMSOpcode.KMS_OPCODE_BYPASS, false);
        // The reply stays in the list, which is why each caller clears it before enqueuing its own
        // request.
        if (m_paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR) {
            throw (new KMSException(m_paramList.dequeue().getInt()));
        }

    }

}
