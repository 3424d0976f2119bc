/*
 * Shared base for the platform agents. It holds router, service-port and web API settings as
 * static fields that subclasses overwrite in initRouterInfo, and it provides the server start-up
 * and a self-test client. startServer first sets up a daily log file under the data path, then
 * loads router settings and creates the temp and log folders. It then retries starting KISService
 * until KMSServer reports ready. test replays each element of an XML file as a transaction against
 * a given host, and subclasses supply the one-time setup in init and initDev.
 */
package com.alsarel.konanlink.agent.agent;

import com.alsarel.konanlink.agent.service.KISService;
import com.alsarel.search.agent.KMSClient;
import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSProperty;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class Agent {
	/**
	 * Static and assigned only in setLogger, so it stays null until startServer runs; test and the
	 * subclasses check it for null before logging.
	 */
	protected static Logger logger;
	/**
	 * Defaults used until initRouterInfo replaces them; because they are static, every Agent
	 * instance shares the same values.
	 */
	protected static String ROUTER_IP = "router.service.example";
	protected static int ROUTER_PORT = 50007;
	protected static int SERVICE_PORT = 50020;
	protected static String WAS_IP = "https://www.service.example";
	
	/**
	 * Key path and value names passed to KMSProperty for both reads and writes.
	 */
	protected static String REG_HOME = "HKCU\\SOFTWARE\\KonanLink";
	protected static String REGKEY_DATFOLDER = "KisDatFolder";
	protected static String REGKEY_BINFOLDER = "KisBinFolder";
	protected static String REGKEY_DEVIDEKEY = "LocalKey";
	protected static String LOGPATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p %m%n";
	protected static String LOGPATH = "/log/kisagentservice.log";
	/**
	 * The quoted dot makes rolled files end in .yyyyMMdd, giving one file per day.
	 */
	protected static String LOGDATEPATTERN = "\'.\'yyyyMMdd";

	
	/**
	 * 웹 API 서버 주소 (WASIP)
	 */
	public static String getWasIp() {
		return WAS_IP;
	}
	
	public boolean isRunning() {
		// Treats a reply from the local service port within 1000 ms as proof that an instance is
		// already running.
		return KMSClient.ping("127.0.0.1", SERVICE_PORT, 1000);
	}
	
	private void setLogger() {
		logger = Logger.getLogger(getClass());
		try {
			SimpleLayout simpleLayout = new SimpleLayout();
			// The log goes to log/kisagentservice.log under the data path, and activateOptions
			// must run before the appender is attached.
			DailyRollingFileAppender logFileAppender = new DailyRollingFileAppender(simpleLayout, FileUtils.getFile(getDataPath(), LOGPATH).getPath(), LOGDATEPATTERN);
			// The pattern layout replaces the simple layout passed to the constructor, so lines
			// follow LOGPATTERN.
			logFileAppender.setLayout(new PatternLayout(LOGPATTERN));
			logFileAppender.setAppend(true);
			logFileAppender.setEncoding("UTF-8");
			logFileAppender.activateOptions();
			logger.addAppender(logFileAppender);
			logger.setLevel(Level.INFO);
		} catch (IOException e) {
			// If the file cannot be opened, the logger is still assigned, and later calls log
			// without the file appender.
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns false instead of throwing when stopping fails or is interrupted.
	 */
	public boolean stopServer() {
		try {
			KISService.getInstance().stopService();
			return true;
		} catch (IOException | InterruptedException e) {
			return false;
		}
	}
	
	public void startServer(boolean isAgentOnly) {
		setLogger();
		// Router settings are loaded after setLogger, so the subclass can log what it read.
		initRouterInfo();
		String dataPathForAgent = getDataPath();
		File logFolder = FileUtils.getFile(dataPathForAgent, "log");
		File tempFolder = FileUtils.getFile(dataPathForAgent, "temp");

		try {
			FileUtils.forceMkdir(tempFolder);
			FileUtils.forceMkdir(logFolder);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		
		// Any failure is logged and the start is retried a minute later, until the server reports
		// ready; agent-only mode starts the service without the router address and port.
		while (true) {
			try {
				if (isAgentOnly)
					KISService.getInstance().startService(SERVICE_PORT, tempFolder.getPath(), logger);
				else
					KISService.getInstance().startService(SERVICE_PORT, ROUTER_IP, ROUTER_PORT, tempFolder.getPath(), logger);
				logger.info("Service Preparing..............");
				while(true) {
					// Polls every 100 ms, passing true when the router-connected start was used.
					if (KMSServer.getInstance().isReady(!isAgentOnly)) {
						break;
					} else {
						Thread.sleep(100);
					}
				}
				logger.info(String.format("Transaction Started..[Transaction Port:%d] [Router IP:%s, Port:%d].", SERVICE_PORT, ROUTER_IP, ROUTER_PORT));
				break;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				try {
					Thread.sleep(60000);
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}
	
	
	/**
	 * targetip and targetport name the server to call; xmlpath is a file whose root holds a
	 * hostdevicekey element plus one element per transaction.
	 */
	public void test(String targetip, int targetport, String xmlpath, String strDatPath, String strFilename) {
		System.out.println(targetip);
		System.out.println(targetport);
		System.out.println(xmlpath);
		System.out.println(strDatPath);
		
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// no external entities in the test file
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setExpandEntityReferences(false);
			DocumentBuilder parser = f.newDocumentBuilder();
			Document xmlDoc = parser.parse(xmlpath);
			

		    Element root = xmlDoc.getDocumentElement();

		    NodeList temp = root.getElementsByTagName("hostdevicekey");
            // The file must contain hostdevicekey; its first occurrence anywhere under the root
            // supplies the key.
            Element elDeviceKey = (Element) temp.item(0);
		    String deviceKey = elDeviceKey.getTextContent();
		    
		   
			if(logger != null) logger.debug("devicekey:"+deviceKey);

		    
		    // Walks direct children of the root only; text and comment nodes fail the element
		    // check and are skipped.
		    for (Node nodeChild = root.getFirstChild(); nodeChild != null; nodeChild = nodeChild.getNextSibling()){
		    	if( nodeChild.getNodeName().equals("hostdevicekey") ) continue;
		    	
		    	if (nodeChild.getNodeType() == Node.ELEMENT_NODE){
			    	NamedNodeMap att = nodeChild.getAttributes();
	        	    
			    	String type = "";
		    		try
		    		{
		    			// A missing trtype attribute leaves type empty, which matches no case
		    			// below, so the element is printed but not sent.
		    			type = att.getNamedItem("trtype").getTextContent();
		    		}
		    		catch(Exception ex)
		    		{
		    			System.out.println("trtype missing..........................");
		    		}
					System.out.println("trtype:"+type);

				    // Each request puts the device key and then the serialized element inside
				    // kms_request, e.g.
				    // <kms_request><hostdevicekey>K</hostdevicekey><search/></kms_request>.
				    String transaction = "<kms_request><hostdevicekey>" + deviceKey + "</hostdevicekey>" + nodeToString(nodeChild) + "</kms_request>";
		            
					if(logger != null) logger.debug("transaction:"+transaction);
					System.out.println("transaction:"+transaction);

				    String response = "";
		            
					switch(type)
					{
					case "normal":
				        // The element name doubles as the transaction name; download saves into
				        // strDatPath under a random UUID name, and upload sends strFilename from
				        // strDatPath.
				        response = new KMSClient(targetip, targetport).callTransaction( nodeChild.getNodeName(), transaction, true );
						break;
		            case "download":
		                response = new KMSClient(targetip,targetport).downloadFile(  nodeChild.getNodeName(), transaction, strDatPath, UUID.randomUUID().toString(),  null, true );
						break;
		            case "upload":
		                response = new KMSClient(targetip,targetport).uploadFile( nodeChild.getNodeName(), transaction, strDatPath, strFilename, null, 10, true );
						break;
					}
					
					if(logger != null) logger.info("response:"+response);
					System.out.println("response:"+response);

		    	}	
		    	
		    }

		} catch (ParserConfigurationException | SAXException | IOException | KMSException e) {
			e.printStackTrace();
		}

	}
	
	// 문자열로 변환
	private String nodeToString(Node node) {
	    StringWriter sw = new StringWriter();
	    try {
	      Transformer t = TransformerFactory.newInstance().newTransformer();
	      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      t.setOutputProperty(OutputKeys.INDENT, "yes");
	      t.transform(new DOMSource(node), new StreamResult(sw));
	    } catch (TransformerException te) {
	      System.out.println("nodeToString Transformer Exception");
	    }
	    return sw.toString();
	}
	
	/**
	 * Fixed folder under the user home; any system other than Windows gets the macOS cache path.
	 */
	public String getDataPath() {
		String datapath;
		if (SystemUtils.IS_OS_WINDOWS) {
			datapath = System.getProperty("user.home") + "\\AppData\\Roaming\\KonanLink\\KonanInternalSearch";
		} else {
			datapath = System.getProperty("user.home") + "/Library/Caches/KonanLink";
	    }
		return datapath;
	}
	
	/**
	 * Reads the binary folder path stored under REGKEY_BINFOLDER.
	 */
	public String getBinPath() {
		return KMSProperty.readString(REG_HOME, REGKEY_BINFOLDER);
	}
	
	abstract public void init();
	abstract public void initDev();
	abstract public void initRouterInfo();
}
