// Stand-in for KIS, the local indexing engine (a host program that can't be had here).
// It listens where the agent looks for KIS (127.0.0.1:50014), takes opcode 7927 with one XML string,
// keeps every request it received (and prints it), and answers as KIS would for the calls the agent
// makes: kms_getmailbody answers the text of the file <url> names in its data folder, kms_getattachedfile
// copies that file to a temp file and answers its path; any other call gets <kms_response><NAME><status>ok
// </status></NAME></kms_response> with NAME the request's transaction element.
// Run: java -cp <classpath> kis.KisStandIn [data folder]
package kis;

import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class KisStandIn extends Thread {
	public static final int PORT = 50014;
	private static final Pattern TRANSACTION = Pattern.compile("<kms_(?:request|resquest|response)>\\s*(?:<hostdevicekey>[^<]*</hostdevicekey>\\s*)?<(\\w+)");
	private static final Pattern URL = Pattern.compile("<url>([^<]*)</url>");

	public final List<String> received = new CopyOnWriteArrayList<>();
	private final File dataFolder;
	private final ServerSocket serverSocket;

	public KisStandIn(File dataFolder) throws IOException {
		this.dataFolder = dataFolder;
		serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				answer(socket);
			} catch (Exception e) {
				if (!serverSocket.isClosed()) System.err.println("KIS stand-in: " + e);
			}
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void answer(Socket socket) throws Exception {
		KMSParamList paramList = new KMSParamList(new KMSComm(socket, true));
		paramList.recv(false);
		String request = paramList.dequeue().getStr();
		received.add(request);
		System.out.println("KIS received: " + request);
		paramList.clear();
		if (paramList.getOpCode() != 7927) {
			paramList.sendError(444, 700, "not a KIS call");
			return;
		}
		Matcher name = TRANSACTION.matcher(request);
		String transaction = name.find() ? name.group(1) : "kms_unknown";
		String body = "<status>ok</status>";
		Matcher url = URL.matcher(request);
		File file = url.find() ? new File(dataFolder, new File(url.group(1)).getName()) : null;
		if (transaction.equals("kms_getmailbody") || transaction.equals("kms_getattachedfile")) {
			if (file == null || !file.isFile()) {
				paramList.sendError(444, 4022, "no such item");
				return;
			}
			if (transaction.equals("kms_getmailbody")) {
				body = "<body><![CDATA[" + FileUtils.readFileToString(file, StandardCharsets.UTF_8) + "]]></body>";
			} else {
				File copy = File.createTempFile("attach", "-" + file.getName());
				FileUtils.copyFile(file, copy);
				body = "<filepath>" + copy.getPath() + "</filepath>";
			}
		}
		paramList.enqueue(new KMSParam(paramList, "<kms_response><" + transaction + ">" + body + "</" + transaction + "></kms_response>"));
		paramList.send();
	}

	public static void main(String[] args) throws IOException {
		KisStandIn kis = new KisStandIn(new File(args.length > 0 ? args[0] : "."));
		System.out.println("KIS stand-in on 127.0.0.1:" + PORT);
		kis.setDaemon(false);
		kis.start();
	}
}
