/*
 * Builds and exchanges one framed message, an op code plus an ordered queue of KMSParam values,
 * over a KMSComm connection. enqueue adds each param's wire size to a running total. send writes
 * that total, a start marker, the op code and the param count, drains the queue through a shared
 * buffer, and closes with an end marker. recv reads the same frame back, rebuilding params with
 * extractFromSocket and checking both markers; remoteCall runs send and then recv.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.constant.KMSParamSize;
import com.alsarel.search.agent.constant.KMSParamType;
import com.alsarel.search.agent.exception.KMSException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class KMSParamList {
	
	// ------------------------------------------------------------
	// field members
	private KMSComm				m_oComm = null;
	private int					m_nOpCode = 0;
	private ArrayList<KMSParam>	m_arrParam = new ArrayList<KMSParam>();
	/**
	 * Starts at 16, the 4-byte start marker, op code, count and end marker that send writes;
	 * enqueue adds each param's size.
	 */
	private long				m_lTotalPacketSize = 16;
	/**
	 * Name set by stop and used by recv to save a file whose transfer broke.
	 */
	private String				m_strSaveFileName = "";
	/**
	 * Set by stop; recv checks it to report a cancel instead of a network interruption.
	 */
	private boolean				m_bDownloadStop = false;
	/**
	 * Send buffer that putIntoBuffer fills and send flushes.
	 */
	private byte[]              m_pBuffer = new byte[KMSParamSize.TCP_BUFFER_SIZE];
	private static final int 	CHECK_START = 1202;
	private static final int 	CHECK_END = 3687;
	/**
	 * Static counter incremented by both constructors to give each list an index for its log
	 * lines.
	 */
	private static int 			GNUMBER = 0;
    private int 				indexnumber = 0;
    private ProgressStatus		m_ps = null;
    private String				m_strRootPathOnLocal = "";
	
    // ------------------------------------------------------------
	// standard methods
	
	/**
	 * @return op code
	 */
	public int getOpCode()
	{
		return m_nOpCode;
	}
	
	/**
	 * @return root path on local
	 */
	public String getRootPathOnLocal()
	{
		return m_strRootPathOnLocal;
	}
	
	/**
	 * @return progress status
	 */
	public ProgressStatus getProgressStatus()
	{
		return m_ps;
	}
	
	/**
	 * @return index number
	 */
	public int getIndexnumber()
	{
		return indexnumber;
	}
	
	/**
	 * clear param list
	 */
	public void clear()
	{
		// Resets the total to the header size and drops queued params; the op code is kept.
		m_lTotalPacketSize = 16;
		m_arrParam.clear();
	}
	
	/**
	 * constructor
	 * @param comm
	 * @param strRootPathOnLocal
	 * @param ps
	 * @throws KMSException
	 */
	public KMSParamList(KMSComm comm, String strRootPathOnLocal, ProgressStatus ps) throws IOException, KMSException
	{
		indexnumber = GNUMBER++;
		
		m_oComm = comm;
		
		// A non-empty root is created with its parents if missing, and ERR_CANNOTMAKEDIR is thrown
		// if that fails.
		m_strRootPathOnLocal = strRootPathOnLocal.trim();
		
		if(!m_strRootPathOnLocal.equals("")){
			File theDir = new File(m_strRootPathOnLocal);
			
			if (!theDir.getAbsoluteFile().exists()) {
				boolean result = theDir.mkdirs();
				if(!result)
				{
					KMSException e = new KMSException(KMSException.ERR_CANNOTMAKEDIR);
					
					if(KMSServer.getInstance().getLogger() != null)
						KMSServer.getInstance().getLogger().error(e.getMessage());
					
					throw e;
				}
			}
		}

		m_ps = ps;
	}
	
	/**
	 * Builds a list with an empty root path and no progress listener.
	 */
	public KMSParamList(KMSComm comm)
	{
		indexnumber = GNUMBER++;
		
		m_oComm = comm;
		m_strRootPathOnLocal = "";
		m_ps = null;
	}
	
	/**
	 * stop download
	 * @param strSaveFileName
	 * @throws IOException
	 * @throws KMSException
	 */
	public void stop(String strSaveFileName) throws IOException, KMSException
	{
		// Sets the flag, then asks the connection to stop; if a receive then fails, recv saves the
		// partial file under strSaveFileName and throws ERR_DOWNLOADCANCEL.
		m_bDownloadStop = true;
		m_strSaveFileName = strSaveFileName;
		m_oComm.Stop();
	}
	
	/**
	 * @param nOpcode
	 * @param nErrCode
	 * @param strErrMsg
	 * @throws KMSException
	 */
	public void sendError(int nOpcode, int nErrCode, String strErrMsg) throws IOException, KMSException
	{
		// Discards queued params and sends a two-param reply under nOpcode: the error code as an
		// int and the message as an encrypted string.
		clear();
		m_nOpCode = nOpcode;
		enqueue(new KMSParam(this, nErrCode));
		enqueue(new KMSParam(this, strErrMsg));
		send();
	}
	
	/**
	 * @throws KMSException
	 */
	public void send() throws IOException, KMSException
	{
		// The total goes out before any param, so every param must already be enqueued, since
		// enqueue keeps the total current.
		m_oComm.SendLong(m_lTotalPacketSize);
		m_oComm.SendInt(CHECK_START);
		m_oComm.SendInt(m_nOpCode);
		m_oComm.SendInt(m_arrParam.size());
		
		int[] nPos = new int[1];
		boolean bEndParam = false;
		
		// Params leave from the front in enqueue order; a string or file that spans several
		// buffers takes repeated putIntoBuffer calls.
		do{
			KMSParam param = dequeue();
			
			if(param == null){
				
				// Once the queue is empty, the remaining bytes are flushed and the end marker
				// closes the frame.
				if(nPos[0] > 0)
				{
					m_oComm.SendData(m_pBuffer, 0, nPos[0]);
				}
				
				nPos[0] = 0;
				
				m_oComm.SendInt(CHECK_END);
				return;
			}else{
				do{
					bEndParam = param.putIntoBuffer(m_pBuffer, nPos);
					if(KMSServer.getInstance().getLogger() != null)
					    KMSServer.getInstance().getLogger().debug(String.format("[%5d] %s", indexnumber, param.toString()));
					
					// Flushes only when the fill passes TCP_BUFFER_SIZE minus TCP_BUF_THRESHOLD;
					// below that, the next param is packed into the same buffer.
					if(nPos[0] > KMSParamSize.TCP_BUFFER_SIZE - KMSParamSize.TCP_BUF_THRESHOLD)
					{
						// send buffered data
						m_oComm.SendData(m_pBuffer, 0, nPos[0]);
						nPos[0] = 0;
					}

				}while(!bEndParam);
				
				// clear current param
				param.clear();
			}
		}while(true);
	}
	
	/**
	 * @param bConnectionOrianted
	 * @throws IOException
	 * @throws KMSException
	 */
	public void recv(boolean bConnectionOrianted) throws IOException, KMSException
	{
		m_arrParam.clear();
		
		// In connection-oriented mode, only the first read runs with SetTimeOut(0), and the saved
		// timeout is restored before the rest of the frame.
		if(bConnectionOrianted)
		{
			m_oComm.BackupRecvTimeout();
			m_oComm.SetTimeOut(0);
		}
		
			m_lTotalPacketSize = m_oComm.RecvLong();
		
		if(bConnectionOrianted)
			m_oComm.RecoveryRecvTimeout();
		
		int nCheckStart = m_oComm.RecvInt();
		if(nCheckStart != CHECK_START)
		{
			KMSException e = new KMSException(KMSException.ERR_WRONG_CHECKSTART);
			
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().error(e.getMessage());
			
			throw e;
		}
		
		m_nOpCode = m_oComm.RecvInt();
		
		int nCount = m_oComm.RecvInt();
		
		for(int i = 0; i < nCount; ++i)
		{
			KMSParam param = new KMSParam(this);
			
			try{
				param.extractFromSocket(m_oComm);
				if(KMSServer.getInstance().getLogger() != null)
				    KMSServer.getInstance().getLogger().debug(String.format("[%5d] %s", indexnumber, param.toString()));
			}catch(Exception ex) {
				// A partly received file is still moved out of its temp file, named from stop or
				// error.file, before the error is rethrown as a cancel or as a network
				// interruption.
				if(param.getParamType() == KMSParamType.PARAM_FILE)
				{
					if(m_strSaveFileName.isEmpty()) 	m_strSaveFileName = "error.file";
					param.getFile(m_strSaveFileName);
				}
				
				if(m_bDownloadStop){
					
					// Reset here so a later failure is not reported as a cancel.
					m_bDownloadStop = false;
					
					KMSException e = new KMSException(KMSException.ERR_DOWNLOADCANCEL);
					
					if(KMSServer.getInstance().getLogger() != null)
						KMSServer.getInstance().getLogger().error(e.getMessage());
					
					throw e;
					
				}else{
					KMSException e = new KMSException(KMSException.ERR_NETWORK_INTERRUPT);
					
					if(KMSServer.getInstance().getLogger() != null)
						KMSServer.getInstance().getLogger().error(e.getMessage());
					
					throw e;
				}
			}
			
			enqueue(param);
		}
		
		int nCheckEnd = m_oComm.RecvInt();
		if(nCheckEnd != CHECK_END)
		{
			KMSException e = new KMSException(KMSException.ERR_WRONG_CHECKEND);
			
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().error(e.getMessage());
			
			throw e;
		}
	}
	
	/**
	 * @param nOpCode
	 * @param beEndlessWaiting
	 * @throws IOException
	 * @throws KMSException
	 */
	public void remoteCall(int nOpCode, Boolean beEndlessWaiting) throws IOException, KMSException
	{
		// Sends the queued params under nOpCode, then replaces them with the reply;
		// beEndlessWaiting selects connection-oriented mode in recv.
		this.m_nOpCode = nOpCode;
		send();
		recv(beEndlessWaiting);
	}
	
	/**
	 * @param param
	 */
	public void enqueue(KMSParam param) throws IOException
	{
		m_arrParam.add(param);
		
		// Adding here keeps the total that send writes in step with the queue.
		m_lTotalPacketSize += param.getParamSize();
	}
	
	/**
	 * @return kms param
	 */
	public KMSParam dequeue() throws IOException
	{
		// Returns null when the queue is empty, which send treats as the end of the frame.
		if(m_arrParam.isEmpty())
			return null;
		
		return m_arrParam.remove(0);
	}
	
}
