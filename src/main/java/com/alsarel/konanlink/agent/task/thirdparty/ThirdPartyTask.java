/*
 * Base for background tasks that first open a connection through a connector and then pass the
 * connection's result to the subclass's doTask. The value doTask returns becomes the worker's
 * result, and any exception from either step propagates out of doInBackground.
 */
package com.alsarel.konanlink.agent.task.thirdparty;

import com.alsarel.konanlink.agent.connector.Connector;

import javax.swing.SwingWorker;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class ThirdPartyTask<T,V> extends SwingWorker<T, Void> {

	private static final String[] EXTENSION_DOCUMENT = {
		"DOC", "DOCX", "ODT",
		"RTF", "WPD", "C",
		"CPP", "CS", "H",
		"HTM", "HTML", "JAVA",
		"JSP", "M", "PHP",
		"XML", "HPT", "HWD",
		"HWN", "HWP", "HWX",
		"PDF", "PPT", "PPTX",
		"TXT", "XLS", "XLSX"
	};
	
	private Connector<V> connector;
	
	public ThirdPartyTask(Connector connector) {
		this.connector = connector;
	}
	
	@Override
	protected T doInBackground() throws Exception {
		return doTask(connector.startConnect());
	}
	
	/**
	 * Matches the upper-cased name's extension against the list. For example, "report.Pdf" matches
	 * PDF, while a name with no extension never matches.
	 */
	protected boolean isDocumentFile(String fileName) {
		return FilenameUtils.isExtension(StringUtils.upperCase(fileName), EXTENSION_DOCUMENT);
	}
	
	protected abstract T doTask(V connector) throws Exception;

}
