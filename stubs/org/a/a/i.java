/*
 * Stand-in for the embedded HTTP server library that the app uses under short names (org.a.a,
 * not served): i is its list of HTTP servers. Own small replacement with the called members
 * only: a plain socket server on 127.0.0.1 that hands each request to the listeners.
 */
package org.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The servers opened on one port, and the listeners that answer their requests. */
public class i {
	private final List<Server> servers = new ArrayList<Server>();
	private final List<f> listeners = new CopyOnWriteArrayList<f>();

	/** Opens a server on the port (loopback). False when the port cannot be bound. */
	public boolean open(int port) {
		try {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
			servers.add(new Server(socket));
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	public void addRequestListener(f listener) {
		listeners.add(listener);
	}

	/** Starts accepting connections on every open server. */
	public void start() {
		for (Server server : servers) {
			server.start();
		}
	}

	public Server getHTTPServer(int index) {
		return servers.get(index);
	}

	/** Stops accepting connections. */
	public void stop() {
		for (Server server : servers) {
			server.running = false;
		}
	}

	/** Closes the server sockets. */
	public void close() {
		for (Server server : servers) {
			server.running = false;
			try {
				server.socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Forgets the servers. */
	public void clear() {
		servers.clear();
	}

	/** One listening socket. b() is its host address, c() its port. */
	public class Server implements Runnable {
		final ServerSocket socket;
		volatile boolean running;

		Server(ServerSocket socket) {
			this.socket = socket;
		}

		public String b() {
			return socket.getInetAddress().getHostAddress();
		}

		public int c() {
			return socket.getLocalPort();
		}

		void start() {
			running = true;
			new Thread(this, "http-" + c()).start();
		}

		@Override
		public void run() {
			while (running) {
				final Socket client;
				try {
					client = socket.accept();
				} catch (IOException ex) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						handle(client);
					}
				}).start();
			}
		}
	}

	/** Reads the request line and headers, then lets the listeners answer. */
	private void handle(Socket client) {
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				// headers are not needed by the listeners
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2) {
				new e(client, "GET", "/").I();
				return;
			}
			e request = new e(client, parts[0], parts[1]);
			for (f listener : listeners) {
				listener.a(request);
				if (request.answered()) {
					break;
				}
			}
			if (!request.answered()) {
				request.I();
			}
		} catch (IOException ignored) {
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}
}
