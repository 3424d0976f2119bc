package com.alsarel.search.agent.transaction.request;

import javax.xml.bind.annotation.XmlElement;

public class ReqDownloadThumbnail {
	private String filepath;
	private int width;
	private int height;
	private long offset;

	public String getFilePath() {
		return filepath;
	}
	@XmlElement(name = "filepath")
	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}
	public int getWidth() {
		return width;
	}
	@XmlElement(name = "width")
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	@XmlElement(name = "height")
	public void setHeight(int height) {
		this.height = height;
	}
	public long getOffset() {
		return offset;
	}
	@XmlElement(name = "offset")
	public void setOffset(long offset) {
		this.offset = offset;
	}
}
