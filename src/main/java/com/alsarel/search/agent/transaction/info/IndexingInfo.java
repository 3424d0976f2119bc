/*
 * Holds the indexing status and schedule for one target and device key: last and next run times,
 * entry, total and processed counts, a status, and bulk start time and repeat period. Every value
 * is a string and no annotation sets a default or a required flag, so nothing is parsed or checked
 * here.
 */
package com.alsarel.search.agent.transaction.info;

import javax.xml.bind.annotation.XmlElement;

public class IndexingInfo {
	private String lastindexingtime;
	private String nextindexingtime;
	private String target;
	private String devicekey;
	/**
	 * Counts are kept as text, so an empty or non-numeric element is stored unchanged and does not
	 * fail the binding.
	 */
	private String entrycount;
	private String status;
	private String totalcount;
	/**
	 * totalcount and proccount are both text, so any progress ratio must parse both and deal with
	 * null, empty or zero before dividing.
	 */
	private String proccount;
	private String bulkrepeatperiod;
	private String bulkstarttime;

	/**
	 * Needed by JAXB to create the bean before it fills the fields.
	 */
	public IndexingInfo() {
	}

	public String getLastindexingtime() {
		return lastindexingtime;
	}

	/**
	 * Only the element name is given here, so an absent lastindexingtime leaves the field null
	 * rather than an empty string.
	 */
	@XmlElement(name = "lastindexingtime")
	public void setLastindexingtime(String lastindexingtime) {
		this.lastindexingtime = lastindexingtime;
	}

	public String getNextindexingtime() {
		return nextindexingtime;
	}

	@XmlElement(name = "nextindexingtime")
	public void setNextindexingtime(String nextindexingtime) {
		this.nextindexingtime = nextindexingtime;
	}

	public String getTarget() {
		return target;
	}

	@XmlElement(name = "target")
	public void setTarget(String target) {
		this.target = target;
	}
	
	public String getDevicekey() {
		return devicekey;
	}

	@XmlElement(name = "devicekey")
	public void setDevicekey(String devicekey) {
		this.devicekey = devicekey;
	}

	public String getEntrycount() {
		return entrycount;
	}

	@XmlElement(name = "entrycount")
	public void setEntrycount(String entrycount) {
		this.entrycount = entrycount;
	}

	public String getStatus() {
		return status;
	}

	@XmlElement(name = "status")
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getTotalcount() {
		return totalcount;
	}

	@XmlElement(name = "totalcount")
	public void setTotalcount(String totalcount) {
		this.totalcount = totalcount;
	}
	
	public String getProccount() {
		return proccount;
	}

	@XmlElement(name = "proccount")
	public void setProccount(String proccount) {
		this.proccount = proccount;
	}
	
	public String getBulkrepeatperiod() {
		return bulkrepeatperiod;
	}

	/**
	 * The period and start time are stored as given; this class sets no format or unit for either.
	 */
	@XmlElement(name = "bulkrepeatperiod")
	public void setBulkrepeatperiod(String bulkrepeatperiod) {
		this.bulkrepeatperiod = bulkrepeatperiod;
	}
	
	public String getBulkstarttime() {
		return bulkstarttime;
	}

	@XmlElement(name = "bulkstarttime")
	public void setBulkstarttime(String bulkstarttime) {
		this.bulkstarttime = bulkstarttime;
	}
}
