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
	/** One line per request: type, page, target and text. */
	public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
	private final ServerSocket tcp;
	private final List<Session> sessions = new ArrayList<>();
	private volatile boolean running = true;
	/** How often the page on screen gets real-time data (15 s as the client's own timer; tests shorten it). */
	public volatile int realtimeMillis = 15000;
	/** The HTTP port the client's HTTP modes post to (and the URL page points at). */
	int httpPort = 9580;

	private QuoteServer(int tcpPort) throws IOException {
		tcp = new ServerSocket(tcpPort, 10, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts listening; tests call this in-process. */
	public static QuoteServer start(int tcpPort) throws IOException {
		QuoteServer server = new QuoteServer(tcpPort);
		Thread t = new Thread(server::acceptLoop, "quote-server");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9528;
		start(tcpPort);
		System.out.println("stand-in quote server on 127.0.0.1:" + tcpPort);
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		running = false;
		tcp.close();
		synchronized (sessions) {
			for (Session s : sessions) {
				s.close();
			}
		}
	}

	private void acceptLoop() {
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
				String line = String.format("type=%x page=%d target=%d %s%s", r.type, r.page, r.target,
						r.text().replace("\r\n", " ").trim(), new String[] { "", " [des]", " [rsa]", "" }[r.flags >>> 28 & 3]);
				requests.add(line);
				System.out.println(line);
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

		/** Real-time data for the page on screen, as the server pushes it on the socket (sequence -1). */
		private void pushLoop() {
			while (!socket.isClosed()) {
				try {
					Thread.sleep(server.realtimeMillis);
					byte[] update = pages.push();
					if (update != null) {
						send(update);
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
