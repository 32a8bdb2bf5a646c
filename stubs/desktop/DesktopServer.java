package desktop;

import com.evvirio.xconnectlib.model.ErrorCode;
import com.evvirio.xconnectlib.model.Login;
import com.evvirio.xconnectlib.model.ServerInfo;
import com.evvirio.xconnectlib.model.SocketMessage;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the desktop server on the PC, which can't be had here. It speaks the app's socket
 * protocol, one JSON SocketMessage a line, on all of its host's addresses: "info" is answered with
 * a ServerInfo, "login" with "ok", an "error" (wrong password) or, with the trust check on,
 * "trustcheck" (it then waits: nobody confirms a device here), and each
 * "barcode" of a logged-in device is printed, where the real server types it on the PC.
 * Usage: java desktop.DesktopServer [port [name [password [version [trustcheck]]]]]
 */
public class DesktopServer {
	private final int port, version;
	private final String name, password;
	private final boolean trustCheck;
	private final PrintStream out;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final Gson gson = new Gson();
	private ServerSocket serverSocket;

	public DesktopServer(int port, String name, String password, int version, boolean trustCheck, PrintStream out) {
		this.port = port;
		this.name = name;
		this.password = password;
		this.version = version;
		this.trustCheck = trustCheck;
		this.out = out;
	}

	public static void main(String[] args) throws IOException {
		String password = args.length > 2 && !args[2].isEmpty() ? args[2] : null;
		new DesktopServer(args.length > 0 ? Integer.parseInt(args[0]) : 34520, args.length > 1 ? args[1] : "Desktop",
				password, args.length > 3 ? Integer.parseInt(args[3]) : 3, args.length > 4 && Boolean.parseBoolean(args[4]),
				System.out).start();
	}

	public DesktopServer start() throws IOException {
		serverSocket = new ServerSocket(port);
		out.println("Listening on port " + port);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					clients.add(socket);
					new Thread(() -> serve(socket)).start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
		t.start();
		return this;
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Socket socket : clients) socket.close();
	}

	private void serve(Socket socket) {
		boolean loggedIn = false;
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				PrintWriter writer = new PrintWriter(s.getOutputStream(), true)) {
			String line;
			while ((line = in.readLine()) != null) {
				SocketMessage msg = gson.fromJson(line, SocketMessage.class);
				if ("info".equals(msg.command)) {
					ServerInfo info = new ServerInfo();
					info.name = name;
					info.version = version;
					info.requiresPassword = password != null;
					send(writer, "info", gson.toJson(info));
				} else if ("login".equals(msg.command)) {
					Login login = gson.fromJson(msg.payload, Login.class);
					if (password != null && !password.equals(login.password)) {
						send(writer, "error", gson.toJson(Map.of("errorCode", ErrorCode.INVALID_PASSWORD.getCode(),
								"errorText", "Invalid password")));
					} else if (trustCheck) {
						out.println("Trust check for " + login.deviceName + " (" + login.userId + ")");
						send(writer, "login", "trustcheck");
					} else {
						loggedIn = true;
						out.println("Connected: " + login.deviceName + " " + login.version);
						send(writer, "login", "ok");
					}
				} else if ("barcode".equals(msg.command) && loggedIn) {
					out.println(msg.payload);
				}
			}
		} catch (IOException e) {
			// connection closed
		}
		clients.remove(socket);
		out.println("Connection closed");
	}

	private void send(PrintWriter writer, String command, String payload) {
		SocketMessage msg = new SocketMessage();
		msg.command = command;
		msg.payload = payload;
		writer.println(gson.toJson(msg));
	}
}
