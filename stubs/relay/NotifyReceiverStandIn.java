// Stand-in for the local program that takes the agent's notifications (kms_notify), which can't be had here.
// Listens where the agent sends them (127.0.0.1:50021) for opcode 3000 with one string, prints the string,
// keeps it in `received` and answers an empty packet.
// Run: java -cp <classpath> relay.NotifyReceiverStandIn
package relay;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyReceiverStandIn {
	public static final int PORT = 50021;
	public final List<String> received = new CopyOnWriteArrayList<>();
	private ServerSocket server;

	public void start() throws IOException {
		server = RouterRelayStandIn.listen(PORT, (socket, request) -> {
			if (request.getOpCode() != 3000) {
				request.sendError(444, 700, "not a notification");
				return false;
			}
			String message = request.dequeue().getStr();
			received.add(message);
			System.out.println("notification: " + message);
			request.clear();
			request.send();
			return false;
		});
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		new NotifyReceiverStandIn().start();
		System.out.println("notify receiver on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}
}
