/*
 * Holds one typed value of a message (int, long, string or file) and moves it to and from a
 * socket. On the sending side, a typed constructor builds the param and repeated putIntoBuffer
 * calls drain it into the list's shared TCP buffer: a one-byte type tag, a header, then as much
 * payload as fits, with m_lWriteSize tracking progress so a long string or file can span several
 * buffers. On the receiving side, a blank param is filled by extractFromSocket, which writes file
 * data to a temp file under the owning list's root path; getFile then renames that temp file, or
 * appends it, to its final name. String values are held as the Base64 text of their AES encryption
 * and are decrypted by getStr and toString.
 */
package com.alsarel.search.agent.server;

import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.constant.KMSParamSize;
import com.alsarel.search.agent.constant.KMSParamType;
import com.alsarel.search.agent.exception.KMSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class KMSParam {
	
	// ------------------------------------------------------------
	// field members
	private int    m_nType;
	
	/**
	 * Payload for PARAM_INT; m_lValue below holds the payload for PARAM_LONGLONG.
	 */
	private int    m_nValue;
	
	private long   m_lValue;
	
	/**
	 * Holds the Base64 text of the encrypted string, not the plain text; m_nStrSize is the byte
	 * count of that text, which is what putIntoBuffer sends.
	 */
	private String m_strValue;
	
	private int    m_nStrSize;
	
	/**
	 * Directory holding the file: the canonical parent of the source path when sending, or the
	 * list's local root when receiving.
	 */
	private String m_strFileRoot;
	
	private String m_strFileName;
	
	private int    m_nFileNameSize;
	
	/**
	 * Name of the temp file that extractFromSocket fills inside m_strFileRoot; getFile moves or
	 * appends it to the final name.
	 */
	private String m_strTempFileName;
	
	/**
	 * Bytes to transfer starting at m_lFileOffset: file length minus offset when sending, or the
	 * size the peer announced when receiving.
	 */
	private long   m_lFileSize;
	
	private long   m_lFileOffset;
	
	/**
	 * Payload bytes already copied by putIntoBuffer; zero means the type tag and header are still
	 * to be written.
	 */
	private long   m_lWriteSize;
	
	/**
	 * When set on a file param, clear deletes the file after it has been sent.
	 */
	private boolean m_bDelete;
	
	/**
	 * Passed to ProgressStatus.transRate so progress reports can tell files apart.
	 */
	private int    m_nFileID;
	
	/**
	 * Owning list; supplies the progress listener and the local root path for received files.
	 */
	private KMSParamList m_pl;

	/**
	 * Prints the int, long and string fields to standard output; file fields are not shown.
	 */
	public void printDummy(){
	    System.out.println(m_nType);
	    System.out.println(m_nValue);
	    System.out.println(m_lValue);
	    System.out.println(m_strValue  + "[size:" + m_nStrSize + "]");
	}
	
	// ------------------------------------------------------------
	// standard methods
	/**
	 * constructor
	 * @param pl
	 */
	public KMSParam(KMSParamList pl)
	{
		// Every field starts empty, so a param built for extractFromSocket begins as PARAM_NONE
		// with a zero write offset.
		m_nType = KMSParamType.PARAM_NONE;
		m_nValue = 0;
		m_lValue = 0;
		m_strValue ="";
		m_nStrSize = 0;
		m_strFileRoot = "";
		m_strFileName = "";
		m_nFileNameSize = 0;
		m_strTempFileName = "";
		m_lFileSize = 0;
		m_lFileOffset = 0;
		m_bDelete = false;
		m_nFileID = 0;
		
		m_pl = pl;
		m_lWriteSize = 0;
	}
	
	/**
	 * constructor
	 * @param pl
	 * @param nValue
	 */
	public KMSParam(KMSParamList pl, int nValue)
	{
		this(pl);
		m_nType = KMSParamType.PARAM_INT;
		m_nValue = nValue;
	}
	
	/**
	 * constructor
	 * @param pl
	 * @param lValue
	 */
	public KMSParam(KMSParamList pl, long lValue)
	{
		this(pl);
		m_nType = KMSParamType.PARAM_LONGLONG;
		m_lValue = lValue;
	}
	
	/**
	 * constructor
	 * @param pl
	 * @param strValue
	 */
	public KMSParam(KMSParamList pl, String strValue)
	{
		this(pl);
		m_nType = KMSParamType.PARAM_STRING;
		
		// Null and empty input are stored as empty with size 0, so only the header is sent and
		// getStr returns an empty string without decrypting.
		if(strValue == null || strValue.equals("")){
			m_strValue = "";
			m_nStrSize = 0;
		}else{
			// The encrypted Base64 text is what is stored, sized and sent; if encryption fails,
			// encryptAES128 returns an empty string and the size becomes 0.
			m_strValue = encryptAES128(strValue);
			// Base64 output is ASCII, so this byte count equals the character count.
			m_nStrSize = m_strValue.getBytes().length;
		}
	}
	
	/**
	 * constructor
	 * @param pl
	 * @param nFileID
	 * @param strFilePath
	 * @param lFileOffset
	 * @param bDelete
	 */
	public KMSParam(KMSParamList pl, int nFileID, String strFilePath, long lFileOffset, boolean bDelete) throws KMSException
	{
		this(pl);
		m_nType = KMSParamType.PARAM_FILE;
		m_bDelete = bDelete;
		m_nFileID = nFileID;
		try{
			File f = new File(strFilePath);
			// A missing file does not throw: it yields a file param with size 0 and an empty name,
			// which putIntoBuffer sends as a header with no data.
			if(f.exists()){
				
				// An offset equal to the length is accepted and gives size 0; only an offset
				// beyond the end is rejected.
				if(f.length() < lFileOffset)
					throw new KMSException(KMSException.ERR_WRONGFILEOFFSET);
				
				m_lFileOffset = lFileOffset;
				// For a 1000-byte file and offset 200, the size is 800 and sending starts at byte
				// 200.
				m_lFileSize = f.length() - lFileOffset;
				
				// Stored as the canonical parent so clear and putIntoBuffer can rebuild the path
				// from root plus name.
				m_strFileRoot = f.getCanonicalFile().getParent();
				
				m_strFileName = f.getName();
				// Counted in UTF-8, the same encoding putIntoBuffer uses to write the name, so
				// getParamSize agrees with the bytes sent.
				m_nFileNameSize = m_strFileName.getBytes(StandardCharsets.UTF_8).length;
				
			}else{
				m_lFileOffset = 0;
				m_lFileSize = 0;
				m_strFileRoot = "";
				m_strFileName = "";
				m_nFileNameSize = 0;
			}
		}catch(KMSException ex){
			throw ex;	// the offset is past the end of the file
		}catch(Exception ex){
			m_lFileSize = 0;
			m_lFileOffset = 0;
			m_strFileRoot ="";
			m_strFileName = "";
		}
	}
	
	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize(){
		
	}
	
	/**
	 * clear param
	 */
	public void clear()
	{
		// Only file params built with bDelete remove their file; send calls this once the param's
		// last chunk is in the buffer, and deletion errors are ignored.
		if(m_bDelete && m_nType == KMSParamType.PARAM_FILE)
		{
			try{
				System.out.println("param root:" + m_strFileRoot);
				System.out.println("param filename:" + m_strFileName);
				File f = new File(m_strFileRoot, m_strFileName);
				f.delete();
			}catch(Exception e){}
		}
	}
	
	// ------------------------------------------------------------
	// My method
	/**
	 * @return type
	 */
	public int getParamType()
	{
		return m_nType;
	}
	
	/**
	 * @return int
	 * @throws KMSException 
	 */
	public int getInt() throws KMSException
	{
		// Each typed getter throws when the stored type differs instead of converting.
		if(m_nType != KMSParamType.PARAM_INT)
			throw new KMSException(KMSException.ERR_PARAMTYPE_INT);
		
		return m_nValue;
	}
	
	/**
	 * @return String
	 * @throws KMSException 
	 */
	public String getStr() throws KMSException
	{
		if(m_nType != KMSParamType.PARAM_STRING)
			throw new KMSException(KMSException.ERR_PARAMTYPE_STRING);
		
		// An empty value is returned directly without going through decryption.
		if(m_strValue.length() <= 0)
			return "";
		
		// A decryption failure comes back as an empty string rather than an exception.
		return decryptAES128(m_strValue);
	}
	
	/**
	 * @return long
	 * @throws KMSException 
	 */
	public long getLong() throws KMSException
	{
		if(m_nType != KMSParamType.PARAM_LONGLONG)
			throw new KMSException(KMSException.ERR_PARAMTYPE_LONG);
		
		return m_lValue;
	}
	
	/**
	 * @return file path
	 * @throws IOException
	 * @throws KMSException 
	 */
	public String getFile(String strFileName) throws IOException, KMSException
	{
		System.out.println("getfile-filename:[" + strFileName + "]");
		
		if(m_nType != KMSParamType.PARAM_FILE)
			throw new KMSException(KMSException.ERR_PARAMTYPE_FILE);
		
		// A null or empty requested name falls back to the name received from the peer, and fails
		// only if that is empty too.
		if(strFileName == null || strFileName.isEmpty())
		{
			if(m_strFileName == null || m_strFileName.isEmpty())
			{
				throw new KMSException(KMSException.ERR_EMPTYFILENAME);
			}
			else
			{
				strFileName = m_strFileName;
			}
		}
		
		// 파일을 이동한다.
		try{
			
			// A zero offset means the temp file holds the whole file, so it is renamed to a free
			// name. A non-zero offset means a resumed transfer: the temp bytes are appended to the
			// file with exactly the requested name, and the temp file is then deleted.
			if(m_lFileOffset == 0)
			{
				// renamePolicy avoids overwriting: if report.txt exists, the file becomes
				// report(1).txt.
				m_strFileName = renamePolicy(m_strFileRoot, strFileName);
				
				// An empty temp name means extractFromSocket never created a temp file, so there
				// is nothing to move and an empty path is returned.
				if(m_strTempFileName.isEmpty()){
					return "";
				}
				
				if(!new File(m_strFileRoot, m_strTempFileName).renameTo(new File(m_strFileRoot, m_strFileName)))
				{
					throw new KMSException(KMSException.ERR_PARAMTYPE_FILE);
				}
			}
			else
			{
				m_strFileName = strFileName;
				
				File input = new File(m_strFileRoot, m_strTempFileName);
				File output = new File(m_strFileRoot, strFileName);
				
				// The target is opened in append mode so the received tail lands after the bytes
				// already on disk.
				try (InputStream in = new FileInputStream(input);
						OutputStream out = new FileOutputStream(output, true)) {
					mergeStream(in, out);
				}
				new File(m_strFileRoot, m_strTempFileName).delete();
			}
		}catch(Exception ex){
			throw new KMSException(KMSException.ERR_FAILFILECREATE);
		}
		
		// Returns the canonical path of the final file.
		return new File(m_strFileRoot, m_strFileName).getCanonicalPath();
	}
	
	/**
	 * @param strDirectoryName
	 * @param strFileName
	 * @return file name
	 */
	private String renamePolicy(String strDirectoryName, String strFileName)
	{
		// Keeps the name if it is free. Otherwise a counter goes in before the last dot and rises
		// until the name is unused: a.tar.gz becomes a.tar(1).gz, then a.tar(2).gz; a name with no
		// dot gets the counter at the end.
		if(!new File(strDirectoryName, strFileName).exists())
			return strFileName;
		
		String body = null;
		String ext = null;
		int dot = strFileName.lastIndexOf(".");
		
		if(dot != -1)
		{
			body = strFileName.substring(0, dot);
			ext = strFileName.substring(dot);
		}
		else
		{
			body = strFileName;
			ext = "";
		}

		int count = 0;
		
		do {
			++count;
			strFileName = body + "(" + count + ")" + ext;
		} while (new File(strDirectoryName, strFileName).exists());

		return strFileName;
	}
	
	/**
	 * @param pBuffer
	 * @param nPos
	 * @return end flag
	 * @throws IOException
	 * @throws KMSException 
	 */
	public boolean putIntoBuffer(byte[] pBuffer, int[] nPos) throws IOException, KMSException
	{
		// Writes into pBuffer at nPos[0], advances nPos[0], and returns true once the whole param
		// is written. Int and long always finish in one call. String and file params write their
		// header only on the first call, then as much payload as fits before TCP_BUFFER_SIZE, so
		// the caller must flush and call again while false is returned.
		boolean bEnd = false;
		if(m_nType == KMSParamType.PARAM_INT)
		{
			pBuffer[nPos[0]++] = (byte) m_nType;
			
			putNumber(pBuffer, m_nValue, nPos);
			bEnd = true;
		}
		else if(m_nType == KMSParamType.PARAM_LONGLONG)
		{
			pBuffer[nPos[0]++] = (byte) m_nType;
			
			// A long goes out as two 4-byte numbers, high word first; 0x100000002 is written as 1,
			// then 2.
			putNumber(pBuffer, (int) ((m_lValue >> 32) & 0xFFFFFFFF), nPos);
			putNumber(pBuffer, (int) ((m_lValue) & 0xFFFFFFFF), nPos);
			bEnd = true;
		}
		else if(m_nType == KMSParamType.PARAM_STRING)
		{
			// A write offset of zero marks the first call, so the tag and size are written once
			// even when the payload spans several buffers.
			if(m_lWriteSize == 0)
			{
				pBuffer[nPos[0]++] = (byte) m_nType;
				putNumber(pBuffer, m_nStrSize, nPos);
			}
			
			// If 100 bytes of buffer remain and 250 string bytes are left, 100 are copied and
			// false is returned; the next call copies the last 150 wherever nPos then points.
			int nRestBufferSize = KMSParamSize.TCP_BUFFER_SIZE - nPos[0];
			int nRealSendSize = 0;
			int nRestDataSize = m_nStrSize - (int) m_lWriteSize;
			
			if(nRestDataSize <= nRestBufferSize)
			{
				nRealSendSize = nRestDataSize;
				bEnd = true;
			}
			else
			{
				nRealSendSize = nRestBufferSize;
				bEnd = false;
			}
			
			// Copying starts at the current write offset into the Base64 bytes, and the offset
			// then advances so the next call resumes there.
			System.arraycopy(m_strValue.getBytes(), (int)m_lWriteSize, pBuffer, nPos[0], nRealSendSize);
			nPos[0] += nRealSendSize;
			
			m_lWriteSize += nRealSendSize;
		}
		else if(m_nType == KMSParamType.PARAM_FILE)
		{
			if(m_lWriteSize == 0)
			{
				// The header is the tag, size and offset (each written high 32-bit word first),
				// the UTF-8 name length, and then the name bytes.
				if(m_lFileSize < 0)
					throw new KMSException(KMSException.ERR_WRONGFILESIZE);
				
				pBuffer[nPos[0]++] = (byte) m_nType;
				
				// Dividing by 2^32 gives the high word; a 5,000,000,000-byte size is written as 1,
				// then 705032704.
				putNumber(pBuffer, (int) ((m_lFileSize / 0x100000000L) & 0xFFFFFFFF), nPos);
				putNumber(pBuffer, (int) ((m_lFileSize) & 0xFFFFFFFF), nPos);
				
				putNumber(pBuffer, (int) ((m_lFileOffset / 0x100000000L) & 0xFFFFFFFF), nPos);
				putNumber(pBuffer, (int) ((m_lFileOffset) & 0xFFFFFFFF), nPos);
				
				int nLengthFileName = m_strFileName.getBytes(StandardCharsets.UTF_8).length;
				
				putNumber(pBuffer, nLengthFileName, nPos);
				System.arraycopy(m_strFileName.getBytes(StandardCharsets.UTF_8), 0, pBuffer, nPos[0], nLengthFileName);
				nPos[0] += nLengthFileName;
			}
			
			int nRestBufferSize = KMSParamSize.TCP_BUFFER_SIZE - nPos[0];
			int nRealSendSize = 0;
			long lRestDataSize = m_lFileSize - m_lWriteSize;
			
			// Payload is capped by the buffer space left, so a large file is sent one buffer-sized
			// slice per call.
			if(lRestDataSize <= nRestBufferSize)
			{
				nRealSendSize = (int) lRestDataSize;
				bEnd = true;
			}
			else
			{
				nRealSendSize = nRestBufferSize;
				bEnd = false;
			}
			
			// Each call reopens the file and reads the slice that starts at m_lFileOffset plus the
			// bytes already sent.
			File f = new File(m_strFileRoot, m_strFileName);
			System.arraycopy(
					read(
							f,
							m_lFileOffset + m_lWriteSize,
							nRealSendSize),
				0,
				pBuffer,
				nPos[0],
				nRealSendSize);
			
			m_lWriteSize += nRealSendSize;
			nPos[0] += nRealSendSize;
			
			// transfer status
			ProgressStatus ps = m_pl.getProgressStatus();
			// After each slice, reports bytes sent so far against the total when the owning list
			// has a listener.
			if(ps != null)
				ps.transRate(m_nFileID, m_lFileSize, m_lWriteSize);
		}
		else
		{
			// PARAM_NONE or any unknown type cannot be sent.
			throw new KMSException(KMSException.ERR_WRONG_PARAMTYPE);
		}
		
		return bEnd;
	}
	
	/**
	 * @param pBuffer
	 * @param nValue
	 * @param nPos
	 */
	private void putNumber(byte[] pBuffer, int nValue, int[] nPos)
	{
		// Writes the 4 bytes from KMSComm.intToBytes and moves the position past them.
		System.arraycopy(KMSComm.intToBytes(nValue), 0, pBuffer, nPos[0], 4);
		nPos[0] += 4;
	}
	
	/**
	 * @param file
	 * @param off
	 * @param len
	 * @return byte array
	 * @throws IOException
	 */
	private byte[] read(
			File file,
			long off,
			int len)
			throws IOException {
 
	        // Opens the file, skips to off and reads up to len bytes into a new array; the caller
	        // copies only the first len bytes, and an immediate end of file raises IOException.
	        byte[] buffer = new byte[len + 1];
	 
	        InputStream ios = null;
	        try {
	            ios = new FileInputStream(file);
	            ios.skip(off);
	            if(ios.read(buffer, 0, len) == -1)
	                throw new IOException("EOF reached while trying to read the whole file");
	 
	        } finally {
	            try {
	                 if (ios != null) 
	                	 ios.close();
	            } catch (IOException e) {
	            }
	        }
	        return buffer;
	}
	
	/**
	 * @param comm
	 * @throws IOException
	 * @throws KMSException 
	 */
	public void extractFromSocket(KMSComm comm) throws IOException, KMSException
	{
		// Reads one param in the layout putIntoBuffer writes: a one-byte type tag, then the type's
		// header and payload. The tag is stored as the type, so an unknown tag leaves the param
		// with that type and nothing else read.
		byte[] bData = comm.RecvData(1);
		m_nType = bData[0];
		
		if(m_nType == KMSParamType.PARAM_INT)
		{
			m_nValue = comm.RecvInt();
			return;
		}
		else if(m_nType == KMSParamType.PARAM_LONGLONG)
		{
			m_lValue = comm.RecvLong();
			return;
		}
		else if(m_nType == KMSParamType.PARAM_FILE)
		{
			// 1. read file length
			m_lFileSize = comm.RecvLong();
			
			// A negative size is rejected before any temp file is created.
			if(m_lFileSize < 0)
				throw new KMSException(KMSException.ERR_WRONGFILESIZE);
			
			// 1-1. file offset
			m_lFileOffset = comm.RecvLong();
			
			// 2. read file name size
			int nSizeFileName = comm.RecvInt();
			
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().debug("nSizeFileName[" + nSizeFileName + "]");

			// 3. read file name (directory parts are dropped so it stays inside the root path)
			if(nSizeFileName > 0)
			{
				// getName keeps only the last path element, so ../x/report.txt becomes report.txt.
				m_strFileName = new File(new String(comm.RecvData(nSizeFileName), "UTF-8")).getName();
			}
			else
			{
				// When no name is sent, getFile falls back to temp unless its caller passes a
				// name.
				m_strFileName = "temp";
			}
			
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().debug("m_strFileName[" + m_strFileName + "]");
			
			// 3-1. str file path
			m_strFileRoot = m_pl.getRootPathOnLocal();
			
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().debug("m_strFileRoot[" + m_strFileRoot + "]");
			
			// 4. create temp file
			File f = File.createTempFile("temp", null, new File(m_strFileRoot));
			// The temp file is created in the root before any data arrives, and its name is kept
			// so getFile can move it later.
			m_strTempFileName = f.getName();
			
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().debug("m_strTempFileName[" + m_strTempFileName + "]");
			
			// 5. receive data stream and write file
			FileOutputStream fs = new FileOutputStream(f);
			long lTotalReceiveSize = 0;
			int nRealReceiveSize = 0;
			
			long lRestReceiveSize = 0;
			// Data is read in slices of at most TCP_RECEIVE_UNIT bytes until the announced size is
			// written; a size of 0 skips the loop and leaves an empty temp file.
			while(m_lFileSize>0)
			{
				lRestReceiveSize = m_lFileSize - lTotalReceiveSize;
				
				if(lRestReceiveSize < KMSParamSize.TCP_RECEIVE_UNIT)
				{
					nRealReceiveSize = (int) lRestReceiveSize;
				}
				else
				{
					nRealReceiveSize = KMSParamSize.TCP_RECEIVE_UNIT;
				}
				
				try{
					byte[] bTemp = comm.RecvData(nRealReceiveSize);
					fs.write(
							bTemp,
							0,
							nRealReceiveSize);
				}catch(Exception ex){
					// On a failed read the stream is closed but the temp file is kept, so recv can
					// still pass the partial data to getFile.
					fs.close();
					KMSException e = new KMSException(KMSException.ERR_FAILFILEDOWNLOAD);
					if(KMSServer.getInstance().getLogger() != null)
						KMSServer.getInstance().getLogger().error(e.getMessage());
					throw e;
				}

				// transfer status
				ProgressStatus ps = m_pl.getProgressStatus();
				lTotalReceiveSize += nRealReceiveSize;
				if (ps != null)
					ps.transRate(m_nFileID,
							m_lFileSize,
							lTotalReceiveSize);

				
				if(lTotalReceiveSize >= m_lFileSize){
					break;
				}
			}
			fs.close();
			return;
		}
		else if(m_nType == KMSParamType.PARAM_STRING)
		{
			// A string arrives as a 4-byte byte count, then its bytes in slices of at most
			// TCP_RECEIVE_UNIT; each slice is decoded as UTF-8 and appended, and the value stays
			// encrypted until getStr.
			int nTotalReceiveSize = 0;
			int nRealReceiveSize = 0;
			int nRestReceiveSize = 0;
			m_nStrSize = comm.RecvInt();
			m_strValue = "";
			
			do{
				nRestReceiveSize = m_nStrSize - nTotalReceiveSize;
				
				if(nRestReceiveSize < KMSParamSize.TCP_RECEIVE_UNIT)
				{
					nRealReceiveSize = nRestReceiveSize;
				}
				else
				{
					nRealReceiveSize = KMSParamSize.TCP_RECEIVE_UNIT;
				}
				
				m_strValue += new String(comm.RecvData(nRealReceiveSize), "UTF-8");
				
				if(m_nStrSize < nTotalReceiveSize + nRealReceiveSize )
				{
					m_strValue = "";
					KMSException e = new KMSException(KMSException.ERR_WRONG_STRINGSIZE);
					if(KMSServer.getInstance().getLogger() != null)
						KMSServer.getInstance().getLogger().error(e.getMessage());
					throw e;
				}
				
				nTotalReceiveSize += nRealReceiveSize;
			}while(nTotalReceiveSize < m_nStrSize);
		}
	}
	
	/**
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	private void mergeStream(InputStream input, OutputStream output) throws IOException {
		// Copies input to output in 8 KB chunks until a read returns no bytes.
		byte[] buffer = new byte[8192];  // 8KB
		int bytesRead;

		while ((bytesRead = input.read(buffer, 0, buffer.length)) > 0) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * return param size
	 * @return
	 */
	public long getParamSize()
	{
		// Returns the bytes this param takes on the wire: a 1-byte tag plus headers and payload. A
		// 24-byte string gives 1 + 4 + 24 = 29; a file adds two 8-byte numbers, a 4-byte name
		// length, the name and the data; PARAM_NONE gives 0.
		long lSize = 0;
		
		switch (m_nType) {
		case KMSParamType.PARAM_INT:
			lSize = 1 + 4;
			break;
		case KMSParamType.PARAM_LONGLONG:
			lSize = 1 + 8;
			break;
		case KMSParamType.PARAM_STRING:
			lSize = 1 + 4 + m_nStrSize;
			break;
		case KMSParamType.PARAM_FILE:
			lSize = 1 + 8 + 8 + 4 + m_nFileNameSize + m_lFileSize;
			break;
		default:
			break;
		}
		
		return lSize;
	}
	
	@Override
	public String toString()
	{
		// Text for debug logs, prefixed with the wire size in parentheses; strings are decrypted,
		// and files show only their metadata.
		String strReturnValue = "";
		
		switch (m_nType) {
		case KMSParamType.PARAM_INT:
			strReturnValue = Integer.toString(m_nValue);
			break;
		case KMSParamType.PARAM_LONGLONG:
			strReturnValue = Long.toString(m_lValue);
			break;
		case KMSParamType.PARAM_STRING:
			strReturnValue = decryptAES128(m_strValue);
			break;
		case KMSParamType.PARAM_FILE:
			strReturnValue = String.format("size[%d] offset[%d] namesize[%d] name[%s]---file----", m_lFileSize, m_lFileOffset, m_nFileNameSize, m_strFileName);
			break;
		default:
			break;
		}
		
		return "(" + getParamSize() + ")" + strReturnValue;
	}
	
	//AES-128 암호화에 쓰일 키
	public static byte[] AES_KEY = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_' };
	public static byte[] AES_IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * 암호화 후 base64 인코딩
	 * @param strText 평문 스트링
	 * @return
	 */
	public static String encryptAES128(String strText)
	{
		// Encrypts the UTF-8 bytes with AES/CBC/PKCS5Padding using AES_KEY and AES_IV and returns
		// Base64 text; padding turns 5 input bytes into 16, which encode to 24 characters. Any
		// failure is logged and gives an empty string.
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(AES_KEY, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(AES_IV));

			byte[] encrypted = cipher.doFinal(strText.getBytes("UTF-8"));
			return new String(Base64.encodeBase64(encrypted));
		} catch (Exception e) {
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().error(e.toString());
			return "";
		}
	}

	/**
	 * 복호화
	 * @param strText 암호화 된 스트링
	 * @return
	 */
	public static String decryptAES128(String strText)
	{
		// Reverses encryptAES128: Base64-decodes, decrypts with the same key and IV, decodes as
		// UTF-8, then strips characters XML cannot hold. Any failure is logged and gives an empty
		// string.
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(AES_KEY, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(AES_IV));

			byte[] byteStr = Base64.decodeBase64(strText.getBytes());
			String string = new String(cipher.doFinal(byteStr), "UTF-8");
			string = removeInvalidXMLCharacters(string);
			return string;
		} catch (Exception e) {
			if(KMSServer.getInstance().getLogger() != null)
				KMSServer.getInstance().getLogger().error(e.toString());
			return "";
		}
	}
	
	/**
	 * Keeps only tab, line feed, carriage return and the listed ranges, walking by code point so
	 * surrogate pairs stay together; a NUL, U+FFFE or an unpaired surrogate is dropped.
	 */
	public static String removeInvalidXMLCharacters(String s) {
		StringBuilder out = new StringBuilder();
		int current;
		for (int i = 0; i < s.length(); i += Character.charCount(current)) {
            current = s.codePointAt(i);
            
            if (current == 0x9 ||
                current == 0xA ||
                current == 0xD ||
                (current >= 0x20    && current <= 0xD7FF) ||
                (current >= 0xE000  && current <= 0xFFFD) ||
                (current >= 0x10000 && current <= 0x10FFFF))
            	
                out.append(Character.toChars(current));
        }
		
	    return out.toString();
	}
	
	/**
	 * Removes, rather than escapes, the five characters apostrophe, less-than, greater-than,
	 * ampersand and double quote; a<b&c becomes abc.
	 */
	public static String removeXMLMarkups(String s) {
		StringBuilder out = new StringBuilder();
		
	    char[] allCharacters = s.toCharArray();
	    for(char c : allCharacters){
	    	if(c != '\'' && c != '<' && c != '>' && c != '&' && c != '"')
	    		out.append(c);
	    }
	    
	    return out.toString();
	}
}
