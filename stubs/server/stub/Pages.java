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

	/** Rows a table page sends at a time. */
	static final int PAGE_ROWS = 10;
	/** First row shown, per table page. */
	final Map<Integer, Integer> offsets = new java.util.HashMap<>();
	/** Real-time pushes on (login and SETVAR "RealData", kept per passport), the page they refresh and the price step. */
	boolean realData = true;
	/** The passport this client logged in with or was given. */
	String passport;
	volatile Menu.Node live;
	int tick;
	/** K-line rows the client asks for (KLINE_COUNT) and the period shown (index into 1/5/15/30/60/日/周/月). */
	int klineCount = 138, period = 5;
	/** Paid and notice pages already explained to this client; how long the slow page makes the client wait. */
	final java.util.Set<Integer> explained = new java.util.HashSet<>();
	static int slowMillis = 3000;
	/** The number the subscription SMS goes to. */
	static final String SMS_NUMBER = "10669588";
	/** Minutes of the last day the intraday pages show; real-time pushes add one at a time. */
	int minute = 200;
	/** When the minute last stepped by the clock (HTTP clients, which get no pushes). */
	long minuteAt;
	/** The fund the fund pages show. */
	Market.Stock fund = Market.FUNDS.get(0);
	/** The account tab shown on pages 327/670. */
	int tab;
	/** The stock a row or a code opened. */
	Market.Stock stock = Market.STOCKS.get(0);

	/** The DES key of the encrypted branch: folded from the first RSA request, then used both ways. */
	byte[] desKey;

	/** Decrypts an RSA or DES request, answers it, and encrypts the answers to an encrypted request. */
	List<byte[]> secure(QuoteServer.Request r) {
		int crypt = r.flags & 0x30000000;
		try {
			if (crypt == 0x20000000) {
				byte[] plain = Crypto.rsaDecrypt(r.body);
				desKey = Crypto.fold(plain);
				r.body = java.util.Arrays.copyOfRange(plain, 2, plain.length);
			} else if (crypt == 0x10000000 && desKey != null) {
				Crypto.des(desKey, r.body, 0, r.body.length, false);
				r.body = java.util.Arrays.copyOfRange(r.body, 6, r.body.length);
			} else if (crypt == 0x10000000) {
				// a key from another session: a plain DES-key packet makes the client drop it and use RSA again
				r.body = new byte[0];
				List<byte[]> out = new ArrayList<>(handle(r));
				out.add(0, QuoteServer.reply(r.seq, QuoteServer.TYPE_DES, r.page, new byte[16]));
				return out;
			}
			List<byte[]> out = handle(r);
			Menu.Node node = menu.node(r.target != 0 ? r.target : r.page);
			if (crypt != 0 && node != null && node.kind.equals("wrongkey") && explained.add(node.index)) {
				// this page refuses the key: a plain DES-key packet makes the client drop it and use RSA again
				desKey = null;
				out.add(0, QuoteServer.reply(r.seq, QuoteServer.TYPE_DES, r.page, new byte[16]));
				return out;
			}
			if (crypt != 0 && desKey != null) {
				for (int i = 0; i < out.size(); i++) {
					out.set(i, encrypt(out.get(i), desKey));
				}
			}
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The reply with its body zero-padded to whole DES blocks, encrypted, and flagged 0x10000000. */
	private static byte[] encrypt(byte[] reply, byte[] key) throws Exception {
		byte[] padded = java.util.Arrays.copyOf(reply, 16 + (reply.length - 16 + 7) / 8 * 8);
		Wire.Out head = new Wire.Out().u32((padded[6] & 0xFF | (padded[7] & 0xFF) << 8 | (padded[8] & 0xFF) << 16
				| (padded[9] & 0xFF) << 24) | 0x10000000).u16(0).u32(padded.length - 16);
		byte[] h = head.toBytes();
		System.arraycopy(h, 0, padded, 6, 4);
		System.arraycopy(h, 6, padded, 12, 4);
		Crypto.des(key, padded, 16, padded.length - 16, true);
		return padded;
	}

	List<byte[]> handle(QuoteServer.Request r) {
		List<byte[]> out = new ArrayList<>();
		Menu.Node node = menu.node(r.target != 0 ? r.target : r.page);
		Map<String, String> text = Wire.fields(r.text());
		switch (r.type) {
		case QuoteServer.REQ_LOGIN:
			out.add(login(r));
			break;
		case QuoteServer.REQ_RES:
			out.add(Updates.reply(r.seq, r.page, r.text()));
			break;
		case QuoteServer.REQ_TICKER: {
			byte[] t = ticker();
			if (!text.getOrDefault("tickerdataid", "").equals(String.valueOf(tickerId))) {
				out.add(t);
			}
			break;
		}
		case QuoteServer.REQ_SETVAR:
			if (text.containsKey("RealData")) {
				realData = Boolean.parseBoolean(text.get("RealData"));
				keep();
			}
			if (text.containsKey("KLINE_COUNT")) {
				klineCount = Math.abs(Integer.parseInt(text.get("KLINE_COUNT")));
			}
			break;
		case QuoteServer.REQ_REALTIME:
			if (node == live) {
				live = null;
			}
			break;
		case QuoteServer.REQ_HOTKEY:
			out.add(hotkey(r.seq, r.page, text.getOrDefault("hotkey", ""), text.getOrDefault("tp", "stock")));
			break;
		case QuoteServer.REQ_CTRL:
			if (node != null && node.kind.equals("order")) {
				Market.Stock st = find(Forms.read(r.body).getOrDefault(Forms.CODE, ""), Market.STOCKS);
				out.add(Forms.update(r.seq, node.index, Forms.QUOTE, Forms.LABEL,
						st == null ? "无此股票" : st.name + " 最新价 " + Texts.price(st.latest(tick))));
			}
			break;
		case QuoteServer.REQ_CTRL_OK:
			if (node != null && node.kind.equals("order")) {
				out.add(Texts.reply(r.seq, Texts.DIALOG, node.index, node.value, Forms.submit(Forms.read(r.body), tick)));
			}
			break;
		case QuoteServer.REQ_COMMAND:
		case QuoteServer.REQ_KEYDOWN:
			if (node != null && Menu.TABLES.contains(node.kind)) {
				out.add(table(r.seq, node, text));
				break;
			}
			if (node != null && node.kind.equals("period")) {
				period = node.flags & 0xFF;
				node = menu.byKind("kline");
			}
			if (node != null && node.kind.equals("kline")) {
				out.add(text.containsKey("tech") ? Charts.tech(r.seq, node, stock, period, klineCount, text.get("tech"))
						: Charts.kline(r.seq, node, stock, period, klineCount));
				break;
			}
			if (node != null && (node.kind.equals("intraday") || node.kind.equals("index"))) {
				live = node;
				out.add(Charts.intraday(r.seq, node, node.kind.equals("index") ? Market.INDEX : stock, 0, minute));
				break;
			}
			if (node != null && node.kind.startsWith("fund")) {
				out.add(Charts.fund(r.seq, node, fund, klineCount));
				break;
			}
			if (node != null && node.kind.equals("order")) {
				out.add(Forms.update(r.seq, node.index, Forms.ACCOUNT, Forms.INPUT | Forms.SUBMIT | Forms.NUMERIC | 10,
						"null\nnull\nnull"));
				break;
			}
			if (node != null && Menu.TEXTS.contains(node.kind)) {
				byte[] reply = text(r.seq, node, text);
				if (reply != null) {
					out.add(reply);
				}
				break;
			}
			// falls through: a page with nothing to send yet is just shown
		default:
			out.add(QuoteServer.reply(r.seq, QuoteServer.TYPE_FILE, r.target, new byte[0]));
			break;
		}
		return out;
	}

	/** Text pages, dialogs, tips, 实时解盘 and 信息地雷 items, and the paid pages. */
	private byte[] text(int seq, Menu.Node node, Map<String, String> text) {
		int index = Integer.parseInt(text.getOrDefault("MsgIndex", "0"));
		switch (node.kind) {
		case "news":
			return Texts.reply(seq, 0, node.index, node.value, Texts.news());
		case "notice": {
			String all = Texts.notice();
			int from = Math.min(all.length(), Integer.parseInt(text.getOrDefault("text_from", "0")));
			return Texts.reply(seq, 0, node.index, node.value, all.substring(from, Math.min(all.length(), from + Texts.CHUNK)));
		}
		case "gral": {
			List<String> items = Texts.comments();
			return Texts.reply(seq, 0, node.index, node.value, items.get(Math.min(index, items.size() - 1)));
		}
		case "mine": {
			int[] dates = Charts.mines(stock);
			return Texts.reply(seq, 0, node.index, stock.name, Texts.mine(stock, dates[Math.min(index, dates.length - 1)]));
		}
		case "dialog": // the notice as a dialog once, then the page's own text
			return explained.add(node.index)
					? Texts.reply(seq, Texts.DIALOG, node.index, node.value, "收盘后系统维护，行情暂停更新。")
					: Texts.reply(seq, 0, node.index, node.value, Texts.news());
		case "confirm":
			return Texts.reply(seq, Texts.DIALOG, 0xFFFF, node.value, "是否返回上一页？");
		case "tip": // a tip once, then the page's own text
			return Texts.reply(seq, explained.add(node.index) ? Texts.TIP : 0, node.index, node.value, Texts.news());
		case "money":
			return Texts.reply(seq, 0, node.index, node.value, (user == null ? "游客" : user) + "的资金帐户：可用资金100000.00元。");
		case "wrongkey":
			return Texts.reply(seq, 0, node.index, node.value, Texts.news());
		case "sms": // the SMS prompt once, then the page's own text
			return explained.add(node.index) ? Texts.reply(seq, Texts.SMS, node.index, SMS_NUMBER, "DY " + stock.code)
					: Texts.reply(seq, 0, node.index, node.value, Texts.news());
		case "url":
			return Texts.reply(seq, Texts.URL, node.index, node.value, "http://127.0.0.1:" + server.httpPort + "/");
		case "slow":
			try {
				Thread.sleep(slowMillis);
			} catch (InterruptedException e) {
				return null;
			}
			return Texts.reply(seq, 0, node.index, node.value, Texts.news());
		default: // paid: the explanation first, sample data on the next request
			if (!explained.add(node.index)) {
				Sheet sample = new Sheet(node.value + "(示例数据)").text("名称", 4).number("最新");
				for (Market.Stock st : Market.STOCKS.subList(0, 3)) {
					sample.row(st.name, Sheet.WHITE, Sheet.price(st.last().close), Sheet.WHITE);
				}
				return QuoteServer.reply(seq, QuoteServer.TYPE_FILE, menu.byKind("sample").index, sample.toBytes());
			}
			return Texts.reply(seq, 0, node.index, node.value + "\r\ncmd=" + node.pageCode + "\r\n您尚未开通" + node.value
					+ "，以下为示例数据。", "示例数据仅供参考，开通后可查看实时内容。");
		}
	}

	/** A stock or fund by code prefix or pinyin initials, or null. */
	static Market.Stock find(String key, List<Market.Stock> in) {
		String k = key.toUpperCase();
		for (Market.Stock st : in) {
			if (!k.isEmpty() && (st.code.startsWith(k) || st.pinyin.startsWith(k))) {
				return st;
			}
		}
		return null;
	}

	/** The hotkey: OK on a chart asks for the stock's other chart (07 from the K-line, 05 from the intraday);
	 * a typed code or pinyin opens that stock's K-line or that fund's NAV, or a message when nothing matches. */
	private byte[] hotkey(int seq, int page, String key, String type) {
		if (key.equals("07")) {
			Menu.Node node = menu.byKind("intraday");
			live = node;
			return Charts.intraday(seq, node, stock, 0, minute);
		}
		if (!key.equals("05")) {
			boolean funds = type.equals("jijin");
			List<Market.Stock> all = new ArrayList<>(funds ? Market.FUNDS : Market.STOCKS);
			Market.Stock found = find(key, all);
			if (found == null) {
				return Texts.reply(seq, Texts.DIALOG, page, "代码查询", "没有找到与“" + key + "”匹配的" + (funds ? "基金" : "股票"));
			}
			if (funds) {
				fund = found;
				return Charts.fund(seq, menu.byKind("fund"), fund, klineCount);
			}
			stock = found;
		}
		period = 5;
		return Charts.kline(seq, menu.byKind("kline"), stock, period, klineCount);
	}

	/** The ticker's id: it moves on when the content does. */
	int tickerId;
	/** Whether this client has logged in (the ticker goes to logged-in clients). */
	volatile boolean loggedIn;

	/**
	 * The ticker line under the content (sequence -4, as Scroller.readContent reads it): the index and the
	 * first stocks with their latest prices, red or green by the day's change.
	 */
	synchronized byte[] ticker() {
		List<Market.Stock> shown = new ArrayList<>(Market.STOCKS.subList(0, 3));
		shown.add(0, Market.INDEX);
		Wire.Out items = new Wire.Out(), strings = new Wire.Out();
		int stringsAt = 16 + 18 + 10 * shown.size();
		StringBuilder all = new StringBuilder();
		for (Market.Stock st : shown) {
			long latest = st.latest(tick), change = (latest - st.prevClose()) * 10000 / st.prevClose();
			String s = st.name + " " + Texts.price(latest) + " " + Texts.percent(change);
			all.append(s);
			items.u16(1).u32(Sheet.colour(change)).u16(stringsAt - 16 + strings.size()).u16(s.length() * 2);
			strings.raw(s.getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
		}
		tickerId = all.toString().hashCode() & 0x7FFFFFFF;
		Wire.Out o = new Wire.Out().u16(0).u32(tickerId).u32(0).u32(0).u16(shown.size()).u16(0);
		o.raw(items.toBytes()).raw(strings.toBytes());
		return QuoteServer.reply(-4, QuoteServer.TYPE_FILE, 0, o.toBytes());
	}

	/** Over HTTP nothing is pushed: each request steps the minute by the clock as push() does (one per step, to 240). */
	synchronized void stepByClock() {
		int step = Math.min(server.realtimeMillis, server.tickerMillis);
		long now = System.currentTimeMillis();
		if (minuteAt == 0) {
			minuteAt = now;
		}
		long steps = (now - minuteAt) / step;
		minuteAt += steps * step;
		if (realData) {
			minute = (int) Math.min(240, minute + steps);
		}
	}

	/** The real-time refresh of the page on screen, or null. */
	synchronized byte[] push() {
		Menu.Node page = live;
		if (!realData || page == null) {
			return null;
		}
		tick++;
		if (page.kind.equals("intraday") || page.kind.equals("index")) {
			if (minute >= 240) {
				return null;
			}
			minute++;
			return Charts.intraday(-1, page, page.kind.equals("index") ? Market.INDEX : stock, minute - 2, minute);
		}
		return Menu.TABLES.contains(page.kind) ? table(-1, page, Map.of()) : null;
	}

	/** Table pages: what each kind lists, a screen of rows from the row asked for; up/down page, ok opens. */
	private synchronized byte[] table(int seq, Menu.Node node, Map<String, String> text) {
		List<Market.Stock> stocks = rowsOf(node);
		int offset = offsets.getOrDefault(node.index, 0);
		String key = text.getOrDefault("keydown", "");
		if (key.equals("ok") && text.containsKey("index")) {
			int row = offset + Integer.parseInt(text.get("index"));
			if (row < stocks.size()) {
				stock = stocks.get(row);
				live = null;
				period = 5;
				return Charts.kline(seq, menu.byKind("kline"), stock, period, klineCount);
			}
		} else if (key.equals("down") && offset + PAGE_ROWS < stocks.size()) {
			offset += PAGE_ROWS;
		} else if (key.equals("up") && offset > 0) {
			offset = Math.max(0, offset - PAGE_ROWS);
		} else if (key.equals("next")) {
			tab = (tab + 1) % 3;
			stocks = rowsOf(node);
		}
		offsets.put(node.index, offset);
		live = node;
		int end = Math.min(stocks.size(), offset + PAGE_ROWS);
		Sheet sheet;
		String comments = "\r\n解盘\r\ncount=" + Texts.comments().size() + "\r\ntime=" + Market.LAST_DAY + "\r\n";
		if (node.kind.equals("trades")) {
			sheet = trades();
		} else if (node.kind.equals("account")) {
			sheet = holdings(node, stocks);
		} else if (node.kind.equals("two") || node.kind.equals("grid")) { // a name and a price in each half-width group
			sheet = new Sheet(node.value).text("名称", 4).number("最新");
			for (Market.Stock st : stocks.subList(offset, end)) {
				long latest = st.latest(tick);
				sheet.row(st.name, Sheet.WHITE, Sheet.price(latest), Sheet.colour(latest - st.prevClose()));
			}
		} else {
			sheet = new Sheet(node.value + (node.kind.equals("table") ? comments : ""));
			if (!node.kind.equals("fixed")) {
				sheet.text("名称", 4).text("代码", 6);
			}
			sheet.number("最新").number("涨跌").number("涨幅").number("成交量").number("成交额").number("最高")
					.number("最低").number("今开").number("昨收");
			sheet.withHeaders = !node.kind.equals("fixed");
			for (Market.Stock st : stocks.subList(offset, end)) {
				quoteRow(sheet, st, !node.kind.equals("fixed"));
			}
		}
		int flags = QuoteServer.TYPE_FILE | (offset > 0 ? 0x10 : 0) | (end < stocks.size() ? 0x20 : 0);
		return QuoteServer.reply(seq, flags, node.index, sheet.toBytes());
	}

	/** The stocks a table page lists: all, the watch list of the fixed-column page, or a holdings tab. */
	List<Market.Stock> rowsOf(Menu.Node node) {
		switch (node.kind) {
		case "fixed":
			return Market.STOCKS.subList(0, Menu.WATCH.length);
		case "account":
			return Market.STOCKS.subList(2 + tab * 3, 6 + tab * 3);
		case "trades":
			return List.of();
		default:
			return Market.STOCKS;
		}
	}

	/** Account tabs (持股分类/帐户性质/普通帐户): holdings with their share of the account and their gain. */
	private Sheet holdings(Menu.Node node, List<Market.Stock> stocks) {
		Sheet sheet = new Sheet(node.value + "-" + Menu.TABS[tab]).text("名称", 4).text("代码", 6).number("占比")
				.number("盈亏");
		for (Market.Stock st : stocks) {
			Market.Bar first = st.bars[st.bars.length - 20];
			long gain = (st.latest(tick) - first.close) * 100_000 / first.close;
			sheet.row(st.name, Sheet.WHITE, st.code, Sheet.WHITE, Wire.packed(2000 + st.code.hashCode() % 900, 2),
					Sheet.YELLOW, Wire.packed(gain, 3), Sheet.colour(gain));
		}
		return sheet;
	}

	/** Page 377: the opened stock's trades by size, buy and sell, as volumes and shares of the whole. */
	private Sheet trades() {
		Sheet sheet = new Sheet(stock.name + "成交统计").text("类型", 2).text("单型", 5).number("成交量").integer("占比");
		String[] kinds = { "特大", "大单", "中单", "小单" };
		java.util.Random r = new java.util.Random(stock.code.hashCode() + tick);
		long[] part = new long[8];
		long total = 0;
		for (int i = 0; i < 8; i++) {
			total += part[i] = 1 + r.nextInt(100);
		}
		int left = 100;
		for (int i = 0; i < 8; i++) {
			int pct = i == 7 ? left : (int) (part[i] * 100 / total);
			left -= pct;
			sheet.row(i < 4 ? "买" : "卖", Sheet.WHITE, kinds[i % 4] + (i < 4 ? "买入" : "卖出"), i < 4 ? Sheet.RED : Sheet.GREEN,
					Wire.packed(stock.last().volume * part[i] / total / 10000, 2), Sheet.YELLOW | Sheet.WAN_SHOU,
					pct, Sheet.WHITE | Sheet.PERCENT);
		}
		return sheet;
	}

	private void quoteRow(Sheet sheet, Market.Stock st, boolean named) {
		Market.Bar day = st.last();
		long latest = st.latest(tick), prev = st.prevClose(), change = latest - prev;
		int c = Sheet.colour(change);
		long volume = day.volume + tick * 10_000L;
		List<Object> cells = new ArrayList<>();
		if (named) {
			cells.addAll(List.of(st.name, Sheet.WHITE, st.code, Sheet.WHITE));
		}
		cells.addAll(List.of(Sheet.price(latest), c, Sheet.price(change), c, Wire.packed(change * 10000 / prev, 2),
				c | Sheet.PERCENT, Wire.packed(volume / 10000, 2), Sheet.YELLOW | Sheet.WAN_SHOU,
				Wire.packed(volume * latest / 1_000_000_000L, 2), Sheet.YELLOW | Sheet.YI,
				Sheet.price(Math.max(day.high, latest)), Sheet.colour(day.high - prev),
				Sheet.price(Math.min(day.low, latest)), Sheet.colour(day.low - prev), Sheet.price(day.open),
				Sheet.colour(day.open - prev), Sheet.price(prev), Sheet.WHITE));
		sheet.row(cells.toArray());
	}

	/** LOGIN: status, random, passport, notice, the menu tree and the address block. */
	private byte[] login(QuoteServer.Request r) {
		Wire.In in = new Wire.In(r.body, 0);
		Map<String, String> info = Wire.fields(in.str());
		if (info.containsKey("KLINE_COUNT")) {
			klineCount = Math.abs(Integer.parseInt(info.get("KLINE_COUNT")));
		}
		if (info.containsKey("RealData")) {
			realData = Boolean.parseBoolean(info.get("RealData"));
		}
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
			user = server.users.get(held);
			realData = server.realData.getOrDefault(held, realData);
		} else {
			issued = newPassport("guest");
			server.logins.add("new " + new String(issued, java.nio.charset.StandardCharsets.US_ASCII));
		}
		loggedIn = status == 0x01;
		this.passport = issued.length > 0 ? new String(issued, java.nio.charset.StandardCharsets.US_ASCII) : held;
		keep();
		byte[] blob = menu.blob("01", new int[0]);
		Wire.Out o = new Wire.Out().u8(status).u16(sessionRandom).bytes16(issued).str(notice);
		o.u16(blob.length).raw(blob).u8(0).u16(0);
		return QuoteServer.reply(r.seq, QuoteServer.TYPE_LOGIN, 0, o.toBytes());
	}

	/** Keeps the user and the real-time setting under the passport, for its next login. */
	private void keep() {
		if (passport != null && !passport.isEmpty()) {
			server.realData.put(passport, realData);
			if (user != null) {
				server.users.put(passport, user);
			}
		}
	}

	private static synchronized byte[] newPassport(String who) {
		return Wire.utf8("HX-" + who + "-" + (++passports));
	}
}
