package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the product's quote server, which can't be had. It speaks the client's protocol as the
 * client's own code writes and reads it (socket frames FD FD FD FD + 8 hex digits + 00, the 16-byte
 * request and response headers, little-endian fields, strings as u16 count + UTF-16LE) and computes
 * every answer from the request and its own small data (Menu, Market). Listens on 127.0.0.1 only.
 *
 * Usage: java -cp target/test-classes stub.QuoteServer [tcpPort [httpPort]]   (defaults 9528, 9580)
 */
public final class QuoteServer {
	static final int TYPE_FILE = 0, TYPE_TEXT = 1, TYPE_MENU = 2, TYPE_CTRL = 3, TYPE_DES = 4, TYPE_LOGIN = 6,
			TYPE_RES = 7;
	static final int REQ_COMMAND = 0x10000, REQ_HOTKEY = 0x20000, REQ_KEYDOWN = 0x30000, REQ_CTRL = 0x40000,
			REQ_CTRL_OK = 0x50000, REQ_REALTIME = 0x60000, REQ_LOGIN = 0x70000, REQ_RES = 0x80000, REQ_SETVAR = 0x90000, REQ_TICKER = 0xC0000;

	final Menu menu = Menu.build();
	/** One line per login: "new <passport>", "passport <passport>", "user <name>" or "refused <name>". */
	public final List<String> logins = java.util.Collections.synchronizedList(new ArrayList<>());
	/** What the server keeps per passport: the user who logged in with it and the real-time setting (RealData). */
	final java.util.Map<String, String> users = new java.util.concurrent.ConcurrentHashMap<>();
	final java.util.Map<String, Boolean> realData = new java.util.concurrent.ConcurrentHashMap<>();
	/** One line per request: type, page, target and text. */
	public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final List<com.sun.net.httpserver.HttpServer> httpServers = new ArrayList<>();
	private final List<Session> sessions = new ArrayList<>();
	/** The HTTP clients by session id. */
	private final java.util.Map<Integer, Pages> httpClients = new java.util.concurrent.ConcurrentHashMap<>();
	private volatile boolean running = true;
	/** How often the page on screen gets real-time data (15 s as the client's own timer; tests shorten it). */
	public volatile int realtimeMillis = 15000;
	/** How often a logged-in socket client gets the ticker line. */
	public volatile int tickerMillis = 5000;
	/** The HTTP port the client's HTTP modes post to (and the URL page points at). */
	int httpPort = 9580;

	/**
	 * Starts listening on pairs of ports: a socket port and, if given, an HTTP port (0 for none); each pair is
	 * one server of the address list. Tests call this in-process.
	 */
	public static QuoteServer start(int... ports) throws IOException {
		QuoteServer server = new QuoteServer();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		for (int i = 0; i < ports.length; i += 2) {
			ServerSocket socket = new ServerSocket(ports[i], 10, local);
			server.sockets.add(socket);
			Thread t = new Thread(() -> server.acceptLoop(socket), "quote-server");
			t.setDaemon(true);
			t.start();
			if (i + 1 < ports.length && ports[i + 1] > 0) {
				com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer
						.create(new java.net.InetSocketAddress(local, ports[i + 1]), 10);
				web.createContext("/", server::post);
				web.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
				web.start();
				server.httpServers.add(web);
				if (i == 0) {
					server.httpPort = ports[1];
				}
			}
		}
		return server;
	}

	/** Usage: [tcpPort httpPort ...], default 9528 9580 9538 9590: the two servers of stubs/run/address.png. */
	public static void main(String[] args) throws Exception {
		int[] ports = args.length > 0 ? java.util.Arrays.stream(args).mapToInt(Integer::parseInt).toArray()
				: new int[] { 9528, 9580, 9538, 9590 };
		start(ports);
		System.out.println("stand-in quote server on 127.0.0.1 ports " + java.util.Arrays.toString(ports));
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		running = false;
		for (ServerSocket socket : sockets) {
			socket.close();
		}
		for (com.sun.net.httpserver.HttpServer web : httpServers) {
			web.stop(0);
		}
		synchronized (sessions) {
			for (Session s : sessions) {
				s.close();
			}
		}
	}

	/**
	 * The HTTP modes: the body is a u32 session id, the request packet, a u32 round-trip time and a 4-byte
	 * checksum; the answer is the session id (low byte with bit 0x80) and one packet, or 4 bytes when there
	 * is nothing to answer. A GET (the address the URL page hands on) gets a short page.
	 */
	private void post(com.sun.net.httpserver.HttpExchange x) throws IOException {
		byte[] in = x.getRequestBody().readAllBytes();
		byte[] answer;
		if (!x.getRequestMethod().equals("POST") || in.length < 20) {
			answer = Wire.utf8("<html><body>示例行情 stand-in: " + x.getRequestURI() + "</body></html>");
		} else {
			Wire.In head = new Wire.In(in, 0);
			int sid = head.u32();
			int length = 16 + Math.max(0, new Wire.In(in, 4 + 12).u32());
			Pages pages = httpClients.get(sid);
			if (pages == null) {
				synchronized (httpClients) {
					sid = 0x80 | (httpClients.size() + 1) << 8;
					pages = new Pages(this);
					httpClients.put(sid, pages);
				}
			}
			Request r = new Request(java.util.Arrays.copyOfRange(in, 4, Math.min(in.length, 4 + length)));
			List<byte[]> replies;
			synchronized (pages) {
				pages.stepByClock();
				replies = pages.secure(r);
			}
			log(r);
			byte[] packet = replies.isEmpty() ? new byte[4] : replies.get(replies.size() - 1);
			answer = new Wire.Out().u32(sid).raw(packet).toBytes();
		}
		x.getResponseHeaders().add("Content-Type", "application/octet-stream");
		x.sendResponseHeaders(200, answer.length);
		x.getResponseBody().write(answer);
		x.close();
	}

	private void log(Request r) {
		String line = String.format("type=%x page=%d target=%d %s%s", r.type, r.page, r.target,
				r.text().replace("\r\n", " ").trim(), new String[] { "", " [des]", " [rsa]", "" }[r.flags >>> 28 & 3]);
		requests.add(line);
		System.out.println(line);
	}

	private void acceptLoop(ServerSocket tcp) {
		while (running) {
			try {
				Socket socket = tcp.accept();
				Session s = new Session(this, socket);
				synchronized (sessions) {
					sessions.add(s);
				}
				Thread t = new Thread(() -> serve(s), "quote-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads framed requests and writes the framed replies. */
	private void serve(Session s) {
		try (Socket socket = s.socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[13];
			while (running) {
				in.readFully(head);
				int len = Integer.parseInt(new String(head, 4, 8, StandardCharsets.US_ASCII).replace("\0", ""), 16);
				byte[] packet = new byte[len];
				in.readFully(packet);
				Request r = new Request(packet);
				List<byte[]> replies = s.handle(r);
				log(r);
				for (byte[] reply : replies) {
					s.send(reply);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (sessions) {
				sessions.remove(s);
			}
		}
	}

	/** A socket frame around a packet. */
	static byte[] frame(byte[] packet) {
		byte[] f = new byte[13 + packet.length];
		f[0] = f[1] = f[2] = f[3] = (byte) 0xFD;
		byte[] hex = String.format("%08x", packet.length).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(hex, 0, f, 4, 8);
		System.arraycopy(packet, 0, f, 13, packet.length);
		return f;
	}

	/** A reply packet: the 16-byte response header, then the body. */
	static byte[] reply(int seq, int flags, int code, byte[] body) {
		Wire.Out o = new Wire.Out().u16(16).u32(seq).u32(flags).u16(code).u32(body.length);
		return o.raw(body).toBytes();
	}

	/** One request as GetRequestStream wrote it. */
	static final class Request {
		final int seq, flags, page, type, target;
		/** The body, decrypted once the session has read its crypt bits. */
		byte[] body;

		Request(byte[] packet) {
			Wire.In in = new Wire.In(packet, 0);
			in.u16();
			seq = in.u32();
			flags = in.u32();
			page = in.u16();
			int len = in.u32();
			body = java.util.Arrays.copyOfRange(packet, 16, Math.min(packet.length, 16 + Math.max(len, 0)));
			type = flags & 0xF0000;
			target = flags & 0xFFFF;
		}

		/** The text body of a text request, or "". */
		String text() {
			try {
				return body.length >= 2 ? new Wire.In(body, 0).str() : "";
			} catch (RuntimeException e) {
				return "";
			}
		}
	}

	/** Writes frames to one client. */
	static abstract class Client {
		abstract void send(byte[] packet) throws IOException;
	}

	/** One connected client. */
	static final class Session extends Client {
		final QuoteServer server;
		final Socket socket;
		final OutputStream out;
		final Pages pages;

		Session(QuoteServer server, Socket socket) throws IOException {
			this.server = server;
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.pages = new Pages(server);
			Thread pusher = new Thread(this::pushLoop, "quote-push");
			pusher.setDaemon(true);
			pusher.start();
		}

		/** Real-time data for the page on screen (sequence -1) and, once logged in, the ticker line (sequence -4),
		 * as the server pushes them on the socket. */
		private void pushLoop() {
			long ticker = 0;
			while (!socket.isClosed()) {
				try {
					Thread.sleep(Math.min(server.realtimeMillis, server.tickerMillis));
					byte[] update = pages.push();
					if (update != null) {
						send(update);
					}
					if (pages.loggedIn && System.currentTimeMillis() - ticker >= server.tickerMillis) {
						ticker = System.currentTimeMillis();
						send(pages.ticker());
					}
				} catch (InterruptedException | IOException e) {
					return;
				}
			}
		}

		List<byte[]> handle(Request r) {
			return pages.secure(r);
		}

		synchronized void send(byte[] packet) throws IOException {
			out.write(frame(packet));
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing
			}
		}
	}
}
