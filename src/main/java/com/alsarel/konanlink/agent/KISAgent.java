/*
 * Launches the agent process: it picks a platform Agent from the operating system, then acts on
 * the first command-line argument. "init", "initdev" and "selftest" run a one-shot setup or test
 * and return. "service" and "kisagent" start the server, and "console" starts nothing. Every value
 * other than the one-shot ones ends by holding the main thread so the process stays alive.
 */
package com.alsarel.konanlink.agent;

import com.alsarel.konanlink.agent.agent.Agent;
import com.alsarel.konanlink.agent.agent.MacAgent;
import com.alsarel.konanlink.agent.agent.WindowsAgent;
import com.alsarel.search.agent.annotation.TransactionConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

@TransactionConfig(packageName = "com.alsarel.konanlink.agent.transaction")
public class KISAgent {
	private static final String TYPE_AGENT = "kisagent";
	private static final String TYPE_INIT = "init";
	private static final String TYPE_INITDEV = "initdev";
	private static final String TYPE_TEST = "selftest";
	private static final String TYPE_SERVICE = "service";
	private static final String TYPE_CONSOLE = "console";
	public static final String SEPARATOR = "[[0308]]";
	private Agent agent;
	
	/**
	 * 서버 실행<br>
	 * Starting Server
	 * 
	 * @param args args[0]: 서버 종류
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws InterruptedException {
		KISAgent agent = new KISAgent();
		agent.setAgent();
		agent.doWork(args);
	}
	
	private void setAgent() {
		if (SystemUtils.IS_OS_WINDOWS) {
			agent = new WindowsAgent();
		} else if (SystemUtils.IS_OS_MAC) {
			agent = new MacAgent();
		}
	}
	
	/**
	 * A ping to the local service port shows whether another instance is already serving; if one
	 * is, nothing else runs.
	 */
	private void doWork(String[] args) {
		if (agent.isRunning()) {
			System.out.println("Already Running......");
			return;
		}
		
		// With no arguments the type is "console", which starts no server but still keeps the
		// process alive.
		String type = StringUtils.defaultString(args.length > 0 ? args[0] : TYPE_CONSOLE);
		System.out.println("type: " + type);
		switch (type) {
			case TYPE_INIT: 
				agent.init();
				return;
			case TYPE_INITDEV:
				agent.initDev();
				return;
			case TYPE_TEST: 
				// The self-test reads five more arguments in order: target host, numeric port,
				// request XML path, data folder and upload file name.
				agent.test(args[1], Integer.parseInt(args[2]), args[3], args[4], args[5]);
				return;
		}
		
		if (agent.isRunning()) {
			System.out.println("Already Running......");
			return;
		}
		
		switch (type) {
			case TYPE_SERVICE:
				agent.startServer(false);
				break;
			case TYPE_AGENT:
				agent.startServer(true);
				break;
			case TYPE_CONSOLE:
				break;
		}
	
		// keep the process alive
			while(true) {
				try {
					// Sleeping for Long.MAX_VALUE inside an endless loop keeps the JVM open while
					// server threads work; an interrupt is only printed, and the wait starts
					// again.
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	}

}
