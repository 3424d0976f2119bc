/*
 * Wraps one connected socket with blocking send and receive of fixed-size big-endian ints and
 * longs and of raw byte arrays. The constructor sets keep-alive, no-delay, linger and a 10-second
 * receive timeout. SetTimeOut, BackupRecvTimeout and RecoveryRecvTimeout let a caller change that
 * timeout and later restore it. Every send flushes at once, and every receive blocks until the
 * full byte count arrives. getDeviceKey is a separate static helper that caches one key per
 * process.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.exception.KMSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class KMSComm {
	private Socket mSocket = null;
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;
	
	private int 	m_nBackupRecvTimeMilliSec = 0;
	private int 	m_nRecvTimeMilliSec = 0;
	
	public static String ASSIGNEDDEVICEKEY = "";

	public KMSComm(Socket socket, Boolean bServer) throws IOException 
	{
		mSocket  = socket;
		mOutputStream  = mSocket.getOutputStream();
		mInputStream = mSocket.getInputStream();
		mSocket.setKeepAlive(true);
		mSocket.setTcpNoDelay(true);
		
		if(!bServer) mSocket.setSoLinger(true, 10); // close(0)을 했을때 10초간 전송이 완료되어야 닫힌다. 이 값이 설정되면 accept중에 있는 소켓은 close 되지 않는다. (서버측에서 설정하면 안된다.)
		else mSocket.setSoLinger(false, 0); // 기본 설정으로 바로 닫힌다.
		SetTimeOut(1000 * 10);
	}
		
	/**
	 * The value is kept so BackupRecvTimeout can save it; a read that waits longer than this
	 * surfaces from RecvData as ERR_NETWORKREAD.
	 */
	public void SetTimeOut(int nTimeOut ) throws IOException {
		m_nRecvTimeMilliSec = nTimeOut;
		mSocket.setSoTimeout(nTimeOut);		
	}

	/**
	 * Call this before SetTimeOut changes the timeout. RecoveryRecvTimeout restores only a
	 * positive backup, so without one it does nothing.
	 */
	public void BackupRecvTimeout()
	{
		m_nBackupRecvTimeMilliSec = m_nRecvTimeMilliSec;
	}
	
	public void RecoveryRecvTimeout() throws IOException
	{
		if(m_nBackupRecvTimeMilliSec>0)  SetTimeOut( m_nBackupRecvTimeMilliSec );		
	}	
	
	public void Stop() throws IOException 
	{
		mSocket.close();
	}
	
	public void SendInt(int nValue) throws IOException 
	{
		mOutputStream.write(intToBytes(nValue),0,4);//int형을 byte배열로 바꿔줍니다..
		mOutputStream.flush();		
	}
	
	public void SendLong(long lValue) throws IOException 
	{
		mOutputStream.write(longToBytes(lValue));
		mOutputStream.flush();	
	}
	
	public void SendData(String strValue) throws IOException 
	{
		// Encodes with the platform default charset and sends no length, so the receiver must
		// learn the byte count some other way.
		mOutputStream.write(strValue.getBytes());
		mOutputStream.flush();
	}
	
	public void SendData(byte[] byteValue , int nOff , int nLength) throws IOException 
	{
		mOutputStream.write(byteValue, nOff , nLength );
		mOutputStream.flush();
	}
	
    public int RecvInt() throws IOException, KMSException 
    {
        byte[] byteArray = RecvData(4);  // 4byte의 길이게 만큼 데이터를 읽음
        
        return bytesToInt(byteArray);  //byte배열을 int로 변환 
    }
    
    public long RecvLong() throws IOException, KMSException
    {        
       byte[] byteArray = RecvData(8);  // 8byte의 길이게 만큼 데이터를 읽음
       
       return bytesToLong(byteArray);  //byte배열을 long으로 변환 
    } 
    
    /**
     * read() may return fewer bytes than asked for, so the loop keeps reading into the remaining
     * slice until exactly nLength bytes are in. End of stream (read returns -1) raises
     * ERR_RECVEMPTY. For nLength 0, the single read asks for zero bytes, gets 0, and an empty
     * array is returned.
     */
    public byte[] RecvData(int nLength)  throws IOException, KMSException
    {
    	byte[] byteArray = new byte[nLength];
    	int nIndex = 0;
    	
    	do {
    		int nReadSize = 0;
    		try {
    			nReadSize = mInputStream.read(byteArray, nIndex, nLength - nIndex);
    		} catch(Exception e) {
    			throw new KMSException(KMSException.ERR_NETWORKREAD);
    		}
    		
    		if(nReadSize < 0) {
    			throw new KMSException(KMSException.ERR_RECVEMPTY);
    		}

    		nIndex += nReadSize;
    	} while(nIndex != nLength);
   
        return byteArray;
    }    
	  
	public static byte[] longToBytes(long x) {
		ByteBuffer buffer = ByteBuffer.allocate(8); // ByteBuffer is defined in java.nio package
		buffer.putLong(x);
		return buffer.array();
	}
	
	public static long bytesToLong(byte[] bytes) {
	    //바이트 배열을 롱으로 변환
		ByteBuffer buffer = ByteBuffer.allocate(8);
	    buffer.put(bytes);
	    buffer.flip();//need flip
	    return buffer.getLong();
	}		
	  
	public static byte[] intToBytes(int integer)
	{
		ByteBuffer buff = ByteBuffer.allocate(4);
	    buff.putInt(integer);
	    buff.order(ByteOrder.BIG_ENDIAN);
	    
	    return buff.array();
	}
	
	/**
	 * Uses the last four bytes of the array and left-pads shorter arrays with zeros. For {0x01,
	 * 0x02}, newBytes becomes {0, 0, 1, 2}, giving 258.
	 */
	public static int bytesToInt(byte[] bytes)
	{
	    byte[] newBytes = new byte[4];
	    for(int i=0; i<4; i++)
	    {
	        if(i+bytes.length<4) newBytes[i] = 0;
	        else newBytes[i] = bytes[i+bytes.length-4];
	    }
	 
	    ByteBuffer buff = ByteBuffer.wrap(newBytes);
	    buff.order(ByteOrder.BIG_ENDIAN);
	 
	    return buff.getInt();
	}
    
    public static String getDeviceKey()
    {
    	// Once a key is cached in the static field, it is returned without calling KMSProperty
    	// again, whichever instance asks.
    	if(!ASSIGNEDDEVICEKEY.equals("")) return ASSIGNEDDEVICEKEY;
    	
    	String deviceKey = KMSProperty.readString("HKCU\\SOFTWARE\\KonanLink" , "LocalKey");
    	if(deviceKey!=null && !deviceKey.equals(""))
    	{
    		ASSIGNEDDEVICEKEY = deviceKey;
    		return ASSIGNEDDEVICEKEY;
    	}
    	
    	// With no stored key, a random UUID is generated and only cached in the static field, so
    	// each new process produces a different one.
    	ASSIGNEDDEVICEKEY = UUID.randomUUID().toString();
    	
    	return ASSIGNEDDEVICEKEY;
    }	    
}
