package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** What one client sees: its login, the pages it asks for and their state. */
final class Pages {
	/** The server's own user list for the login form. */
	static final Map<String, String> USERS = Map.of("demo", "123456", "test", "888888");
	private static int passports;

	final QuoteServer server;
	final Menu menu;
	final Random random = new Random(20080512);
	int sessionRandom = 1 + random.nextInt(0xFFFE);
	String user;

	Pages(QuoteServer server) {
		this.server = server;
		this.menu = server.menu;
	}

	List<byte[]> handle(QuoteServer.Request r) {
		List<byte[]> out = new ArrayList<>();
		switch (r.type) {
		case QuoteServer.REQ_LOGIN:
			out.add(login(r));
			break;
		case QuoteServer.REQ_RES:
			out.add(QuoteServer.reply(r.seq, QuoteServer.TYPE_RES, r.page, new byte[] { 0 }));
			break;
		case QuoteServer.REQ_SETVAR:
			break;
		default:
			out.add(QuoteServer.reply(r.seq, QuoteServer.TYPE_FILE, r.target, new byte[0]));
			break;
		}
		return out;
	}

	/** LOGIN: status, random, passport, notice, the menu tree and the address block. */
	private byte[] login(QuoteServer.Request r) {
		Wire.In in = new Wire.In(r.body, 0);
		Map<String, String> info = Wire.fields(in.str());
		byte[] passport = in.more() ? in.bytes16() : new byte[0];
		int status = 0x01;
		String notice = null;
		byte[] issued = new byte[0];
		String name = info.get("name");
		String held = new String(passport, java.nio.charset.StandardCharsets.US_ASCII);
		if (name != null) {
			if (info.getOrDefault("pwd", "").equals(USERS.get(name))) {
				user = name;
				issued = newPassport(name);
				server.logins.add("user " + name);
			} else {
				status = 0x08;
				notice = "用户名或密码错误";
				server.logins.add("refused " + name);
			}
		} else if (held.startsWith("HX-")) {
			server.logins.add("passport " + held);
		} else {
			issued = newPassport("guest");
			server.logins.add("new " + new String(issued, java.nio.charset.StandardCharsets.US_ASCII));
		}
		byte[] blob = menu.blob("01", new int[0]);
		Wire.Out o = new Wire.Out().u8(status).u16(sessionRandom).bytes16(issued).str(notice);
		o.u16(blob.length).raw(blob).u8(0).u16(0);
		return QuoteServer.reply(r.seq, QuoteServer.TYPE_LOGIN, 0, o.toBytes());
	}

	private static synchronized byte[] newPassport(String who) {
		return Wire.utf8("HX-" + who + "-" + (++passports));
	}
}
