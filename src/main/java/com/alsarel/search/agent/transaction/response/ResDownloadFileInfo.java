/*
 * Holder for a downloaded file's local path, id, offset and delete flag, rooted at a temp
 * directory given at construction. It has no JAXB mapping.
 */
package com.alsarel.search.agent.transaction.response;

import com.alsarel.search.agent.utils.KMSUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class ResDownloadFileInfo {
	private String tempPath;
	private String filePath;
	private int fileID;
	private long offset;
	private boolean isDelete;

	public ResDownloadFileInfo(String tempPath){
		this.tempPath = tempPath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Creates an empty file at the path that KMSUtil.combine builds from tempPath and a random
	 * UUID, then keeps its absolute path. If the file already exists it is kept as is. If the
	 * directory is missing, an IOException is thrown.
	 */
	public void createTempPath() throws IOException {
		File f = new File(KMSUtil.combine(tempPath, UUID.randomUUID().toString()));
		f.createNewFile();
		filePath = f.getAbsolutePath();
	}

	/**
	 * With isIncludeTemp the name is resolved under tempPath, so /tmp/kms and a.jpg give
	 * /tmp/kms/a.jpg. Unlike createTempPath, the result is not made absolute.
	 */
	public void setFilePath(String filePath, boolean isIncludeTemp) {
		if(isIncludeTemp)
		{
			this.filePath = FileUtils.getFile(this.tempPath, filePath).getPath();
		}
		else
		{
			this.filePath = filePath;
		}

	}

	public int getFileID() {
		return fileID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	
}
