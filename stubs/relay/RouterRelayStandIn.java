// Stand-in for the router and relay servers, which command other machines and can't be had here.
// Three loopback ports, spoken with the project's KMSParamList:
//  router: 777 (device key) -> relay address, relay agent port, relay terminal port;
//          801 (user, device key) -> the key of the host whose line in the devices file has that device.
//  relay agent port: 1000 (host key, service type, address, port) registers an agent; the relay keeps that
//          connection and passes transactions to the agent over it.
//  relay terminal port: 2000 (user, host key) chooses a registered agent, then every packet of that connection
//          goes to the agent and the agent's answer comes back; 1001 (user) -> JSON of the registered hosts;
//          1003 (host key) -> <kms_response><kms_getlistindexingstatus> with that host's devices.
// Users are not checked. The devices file (read again on each call) has a line a device:
//   hostkey|devicekey|target|indexingstatus|accesstoken    (target and status as numbers, as ResDeviceInfo has them)
// Run: java -cp <classpath> relay.RouterRelayStandIn <router port> <relay agent port> <relay terminal port> <devices file>
package relay;

import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouterRelayStandIn {
	/** what a connection's first request does; true keeps the connection open */
	public interface Handler {
		boolean handle(Socket socket, KMSParamList request) throws Exception;
	}

	public static class Host {
		public final Socket socket;
		public final String serviceType, address;
		public final int port;

		Host(Socket socket, String serviceType, String address, int port) {
			this.socket = socket;
			this.serviceType = serviceType;
			this.address = address;
			this.port = port;
		}
	}

	public final Map<String, Host> hosts = new ConcurrentHashMap<>();
	public final int agentPort, terminalPort;
	private final File devices;

	public RouterRelayStandIn(File devices, int agentPort, int terminalPort) {
		this.devices = devices;
		this.agentPort = agentPort;
		this.terminalPort = terminalPort;
	}

	/** the router; the relay may come later (port 0: a free one) */
	public int startRouter(int port) throws IOException {
		return listen(port, this::route).getLocalPort();
	}

	public void startRelay() throws IOException {
		listen(agentPort, this::register);
		listen(terminalPort, this::terminal);
	}

	/** accepts on loopback, reads each connection's first request and hands it over */
	public static ServerSocket listen(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> {
						boolean keep = false;
						try {
							KMSParamList request = new KMSParamList(new KMSComm(socket, true));
							request.recv(false);
							keep = handler.handle(socket, request);
						} catch (Exception e) {
							System.err.println("stand-in on " + port + ": " + e);
						} finally {
							if (!keep) {
								try {
									socket.close();
								} catch (IOException e) {
								}
							}
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private boolean route(Socket socket, KMSParamList request) throws Exception {
		if (request.getOpCode() == 777) {
			request.clear();
			request.enqueue(new KMSParam(request, InetAddress.getLoopbackAddress().getHostAddress()));
			request.enqueue(new KMSParam(request, agentPort));
			request.enqueue(new KMSParam(request, terminalPort));
			request.send();
		} else if (request.getOpCode() == 801) {
			request.dequeue();
			String device = request.dequeue().getStr();
			request.clear();
			for (String[] line : devices()) {
				if (line[1].equals(device)) {
					request.enqueue(new KMSParam(request, line[0]));
					request.send();
					return false;
				}
			}
			request.sendError(444, 4022, "no such device: " + device);
		} else {
			request.sendError(444, 700, "not a router call");
		}
		return false;
	}

	private boolean register(Socket socket, KMSParamList request) throws Exception {
		String key = request.dequeue().getStr();
		Host host = new Host(socket, request.dequeue().getStr(), request.dequeue().getStr(), request.dequeue().getInt());
		request.clear();
		request.send();
		socket.setSoTimeout(0);
		Host old = hosts.put(key, host);
		if (old != null) old.socket.close();
		System.out.println("relay: registered " + key + " (" + host.serviceType + " " + host.address + ":" + host.port + ")");
		return true;
	}

	private boolean terminal(Socket socket, KMSParamList request) throws Exception {
		if (request.getOpCode() == 2000) {
			request.dequeue();
			String key = request.dequeue().getStr();
			Host host = hosts.get(key);
			request.clear();
			if (host == null) {
				request.sendError(444, 4001, "host not registered: " + key);
				return false;
			}
			request.send();
			synchronized (host) {
				while (pass(socket, host.socket)) {
					pass(host.socket, socket);
				}
			}
		} else if (request.getOpCode() == 1001) {
			JsonArray list = new JsonArray();
			hosts.forEach((key, host) -> {
				JsonObject item = new JsonObject();
				item.addProperty("hostkey", key);
				item.addProperty("servicetype", host.serviceType);
				item.addProperty("address", host.address);
				item.addProperty("port", host.port);
				list.add(item);
			});
			request.clear();
			request.enqueue(new KMSParam(request, list.toString()));
			request.send();
		} else if (request.getOpCode() == 1003) {
			String key = request.dequeue().getStr();
			StringBuilder xml = new StringBuilder("<kms_response><kms_getlistindexingstatus>");
			for (String[] line : devices()) {
				if (line[0].equals(key)) {
					xml.append("<deviceinfo><devicekey>").append(line[1]).append("</devicekey><hostkey>").append(line[0])
							.append("</hostkey><target>").append(line[2]).append("</target><indexingstatus>").append(line[3])
							.append("</indexingstatus><accesstoken><![CDATA[").append(line[4]).append("]]></accesstoken></deviceinfo>");
				}
			}
			request.clear();
			request.enqueue(new KMSParam(request, xml.append("</kms_getlistindexingstatus></kms_response>").toString()));
			request.send();
		} else {
			request.sendError(444, 700, "not a relay call");
		}
		return false;
	}

	/** passes one packet (its size, then that many bytes) on; false when the sender has closed instead */
	private static boolean pass(Socket from, Socket to) throws IOException {
		DataInputStream in = new DataInputStream(from.getInputStream());
		long size;
		try {
			size = in.readLong();
		} catch (EOFException e) {
			return false;
		}
		OutputStream out = to.getOutputStream();
		out.write(KMSComm.longToBytes(size));
		byte[] buffer = new byte[32768];
		for (long left = size; left > 0;) {
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (read < 0) throw new EOFException();
			out.write(buffer, 0, read);
			left -= read;
		}
		out.flush();
		return true;
	}

	private List<String[]> devices() throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(devices.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				lines.add((line.trim() + "||||").split("\\|", -1));
			}
		}
		return lines;
	}

	public static void main(String[] args) throws Exception {
		RouterRelayStandIn relay = new RouterRelayStandIn(new File(args[3]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		System.out.println("router on 127.0.0.1:" + relay.startRouter(Integer.parseInt(args[0])));
		relay.startRelay();
		System.out.println("relay on 127.0.0.1:" + relay.agentPort + " (agents), " + relay.terminalPort + " (terminals)");
		Thread.currentThread().join();
	}
}
