package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's menu tree: nodes as the client's DataRecord/ArrayRecord read them. A node's index in
 * the list is the page id the client sends back; its pageCode is the code the client's own code
 * tests (18 system items, 100 login, 377 trades, 327/670 account tabs, 546/548, 9999 help, 5005 exit).
 */
final class Menu {
	static final int TABLE = 0, TEXT = 0x00800000, CHART = 0x01000000, MENU = 0x01800000, FORM = 0x02800000;
	static final int CMD = 0x08000000, REQUEST = 0x04000000, ICONS = 0x10000, REALTIME = 0x10000,
			CHART_REALTIME = 0x400000, ROW_OPEN = 0x20000, FIXED_COLUMN = 0x200000, DES = 0x10000000;
	/** A form's soft-key group (DataRecord.isType3Sub3). */
	static final int SOFT_KEYS = 0x01860000;
	/** A popup branch of a chart page's menu (DataRecord.isType3Sub5). */
	static final int POPUP = 0x018A0000;
	static final String[] PERIODS = { "1分钟", "5分钟", "15分钟", "30分钟", "60分钟", "日线", "周线", "月线" };
	static final String[] INDICATORS = { "VOL", "MACD", "KDJ", "RSI", "WR", "VR", "持仓变化", "机构持仓", "散户持仓",
			"帐户数量", "真实内外盘", "控盘度" };
	static final int[] INDICATOR_IDS = { 1, 2, 3, 5, 7, 10, 21, 22, 23, 24, 25, 30 };
	/** Kinds of page answered with a text. */
	static final java.util.Set<String> TEXTS = java.util.Set.of("news", "notice", "gral", "mine", "dialog", "confirm",
			"tip", "slow", "paid", "sms", "url", "money", "wrongkey");
	/** Kinds of page answered with a 'tb' table. */
	static final java.util.Set<String> TABLES = java.util.Set.of("table", "fixed", "trades", "account", "two", "grid");
	/** The fixed first column's labels: the watch list, the first stocks of the market. */
	static final String[] WATCH = { "浦发银行", "招商银行", "贵州茅台", "中国平安", "中信证券", "平安银行" };
	/** The account tabs of pages 327/670, page codes 4500-4502. */
	static final String[] TABS = { "持股分类", "帐户性质", "普通帐户" };
	/** A form that logs in with its first two fields (the page flag BaseUI keeps as flags 0x20). */
	static final int LOGIN = 0x20;
	/** A table whose rows are selected one by one; without it the list pages a screen at a time. */
	static final int ROWS = 0x40000;
	/** Chart kinds (flags & 0x60000) and the index flag. */
	static final int KLINE = 0, INTRADAY = 0x20000, FUND_UNIT = 0x40000, FUND_ACC = 0x60000, INDEX = 0x10000;
	/** category & 3: the page takes stock (1) or fund (2) codes. */
	static final int STOCK = 1, FUND = 2;

	static final class Node {
		final int index;
		int flags, pageCode, category;
		String key, value;
		int[] children = new int[0];
		byte[] data;
		/** What the server answers for this page: see Pages. */
		String kind = "";

		Node(int index) {
			this.index = index;
		}

		/** As DataRecord.create decides between DataRecord and ArrayRecord. */
		boolean isArray() {
			switch (flags & 0x03800000) {
			case 0:
				return (flags & 0x200000) != 0;
			case TEXT:
			case FORM:
				return true;
			case MENU:
				return (flags & 0x10000) != 0;
			default:
				return false;
			}
		}

		void write(Wire.Out o) {
			o.u32(flags).u16(pageCode).u16(category).str(key).str(value).u16(children.length);
			for (int c : children) {
				o.u16(c);
			}
			if (isArray()) {
				o.bytes16(data == null ? new byte[0] : data);
			}
		}
	}

	final List<Node> nodes = new ArrayList<>();

	Node add(int flags, int pageCode, String key, String value, String kind) {
		Node n = new Node(nodes.size());
		n.flags = flags;
		n.pageCode = pageCode;
		n.key = key;
		n.value = value;
		n.kind = kind;
		nodes.add(n);
		return n;
	}

	Node node(int index) {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	Node byPageCode(int pageCode) {
		for (Node n : nodes) {
			if (n.pageCode == pageCode) {
				return n;
			}
		}
		return null;
	}

	Node byKind(String kind) {
		for (Node n : nodes) {
			if (n.kind.equals(kind)) {
				return n;
			}
		}
		return null;
	}

	static void children(Node parent, Node... kids) {
		parent.children = new int[kids.length];
		for (int i = 0; i < kids.length; i++) {
			parent.children[i] = kids[i].index;
		}
	}

	/** The resource blob of the login reply: version, resource ids, then the nodes. */
	byte[] blob(String version, int[] resourceIds) {
		Wire.Out o = new Wire.Out().str(version).u16(resourceIds.length);
		for (int id : resourceIds) {
			o.u32(id);
		}
		o.u16(nodes.size());
		for (Node n : nodes) {
			n.write(o);
		}
		return o.toBytes();
	}

	/** The tree this stand-in serves. */
	static Menu build() {
		Menu m = new Menu();
		Node main = m.add(MENU, 2000, "", "示例行情", "menu");
		Node quotes = m.add(MENU, 2001, "行情报价", "行情报价", "menu");
		Node charts = m.add(MENU, 2002, "图形分析", "图形分析", "menu");
		Node info = m.add(MENU | ICONS, 2003, "资讯中心", "资讯中心", "menu");
		Node trade = m.add(MENU, 2004, "交易服务", "交易服务", "menu");
		Node system = m.add(MENU, 18, "系统设置", "系统设置", "menu");
		Node help = m.add(CMD | 0x30000, 9999, "帮助", "帮助", "help");
		Node exit = m.add(CMD | 0x10000, 5005, "退出", "退出", "exit");
		children(main, quotes, charts, info, trade, system, help, exit);

		int quoteFlags = TABLE | REQUEST | REALTIME | ROW_OPEN | ROWS;
		Node table = m.add(quoteFlags, 2101, "沪深A股", "沪深A股", "table");
		Node fixed = m.add(quoteFlags | FIXED_COLUMN, 2103, "自选股", "自选股", "fixed");
		Wire.Out labels = new Wire.Out().u16(WATCH.length);
		for (String w : WATCH) {
			labels.str(w);
		}
		fixed.data = labels.toBytes();
		Node trades = m.add(TABLE | REQUEST, 377, "成交统计", "成交统计", "trades");
		Node account = m.add(TABLE | REQUEST | ROW_OPEN | ROWS, 327, "资金股份", "资金股份", "account");
		Node funds = m.add(TABLE | REQUEST | ROW_OPEN | ROWS, 670, "资金帐户", "资金帐户", "account");
		Node two = m.add(quoteFlags, 2104, "双列报价", "双列报价", "two");
		Node grid = m.add(quoteFlags, 2105, "分组报价", "分组报价", "grid");
		children(quotes, table, fixed, trades, account, funds, two, grid);
		for (int i = 0; i < TABS.length; i++) {
			m.add(CMD | 0x30000, 4500 + i, TABS[i], TABS[i], "tab");
		}
		for (Node n : new Node[] { table, fixed, trades, two, grid }) {
			n.category = STOCK;
		}

		Node kline = m.add(CHART | REQUEST | KLINE, 48, "K线图", "K线图", "kline");
		kline.category = STOCK;
		Node options = m.add(POPUP, 2210, "选项", "选项", "");
		children(kline, options);
		Node periods = m.add(POPUP, 2211, "周期", "周期", "");
		Node[] p = new Node[PERIODS.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = m.add(CMD | 0x50000 | 256 + i, 2220 + i, PERIODS[i], PERIODS[i], "period");
		}
		children(periods, p);
		Node lower = m.add(POPUP, 2212, "指标", "指标", "");
		Node[] ind = new Node[INDICATORS.length];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = m.add(0x50000 | INDICATOR_IDS[i], 2230 + i, INDICATORS[i], INDICATORS[i], "");
		}
		children(lower, ind);
		Node adjust = m.add(POPUP, 2213, "复权", "复权", "");
		children(adjust, m.add(0x50000 | 273, 2250, "前复权", "前复权", ""), m.add(0x50000 | 272, 2251, "不复权", "不复权", ""));
		children(options, periods, lower, adjust, m.add(0x50000, 9996, "指标说明", "指标说明", ""));
		Node minute = m.add(CHART | REQUEST | CHART_REALTIME | INTRADAY, 2202, "分时走势", "分时走势", "intraday");
		minute.category = STOCK;
		Node index = m.add(CHART | REQUEST | CHART_REALTIME | INTRADAY | INDEX, 2203, "上证指数", "上证指数", "index");
		Node fund = m.add(CHART | REQUEST | FUND_UNIT, 2204, "基金净值", "基金净值", "fund");
		fund.category = FUND;
		Node fundAcc = m.add(CHART | REQUEST | FUND_ACC, 2205, "累计净值", "累计净值", "fundacc");
		fundAcc.category = FUND;
		children(charts, kline, minute, index, fund, fundAcc);

		Node news = m.add(TEXT | REQUEST, 2301, "财经新闻", "财经新闻", "news");
		Node notice = m.add(TEXT | REQUEST, 2302, "公司公告", "公司公告", "notice");
		Node paid = m.add(TEXT | REQUEST, 3725, "专家点评", "专家点评", "paid");
		Node gral = m.add(TEXT | REQUEST, 548, "实时解盘", "实时解盘", "gral");
		Node mine = m.add(TEXT | REQUEST, 546, "信息地雷", "信息地雷", "mine");
		Node dialogs = m.add(MENU, 2310, "提示与对话", "提示与对话", "menu");
		children(info, news, notice, paid, gral, mine, dialogs);
		info.data = icons(301, 302, 303, 304, 305, 306);
		Node paid888 = m.add(TEXT | REQUEST, 888, "主力动向", "主力动向", "paid");
		children(dialogs, m.add(TEXT | REQUEST, 2311, "系统通知", "系统通知", "dialog"),
				m.add(TEXT | REQUEST, 2312, "确认对话", "确认对话", "confirm"),
				m.add(TEXT | REQUEST, 2313, "操作提示", "操作提示", "tip"),
				m.add(TEXT | REQUEST, 2314, "慢速数据", "慢速数据", "slow"), paid888);
		Node sms = m.add(TEXT | REQUEST, 2315, "短信订阅", "短信订阅", "sms");
		Node url = m.add(TEXT | REQUEST, 2316, "访问网站", "访问网站", "url");
		dialogs.children = java.util.stream.IntStream.concat(java.util.Arrays.stream(dialogs.children),
				java.util.stream.IntStream.of(sms.index, url.index)).toArray();
		m.add(TABLE, 2330, "示例数据", "示例数据", "sample");
		Node subscribe = m.add(MENU, 2320, "开通", "开通", "menu");
		children(subscribe, sms);
		children(paid, subscribe);
		children(paid888, subscribe);

		Node login = m.add(FORM | LOGIN, 2401, "用户登录", "用户登录", "login");
		login.data = Forms.login();
		Node order = m.add(FORM | REQUEST | DES, 100, "委托下单", "委托下单", "order");
		order.data = Forms.order();
		Node funds2 = m.add(TEXT | REQUEST | DES, 2402, "资金查询", "资金查询", "money");
		Node wrong = m.add(TEXT | REQUEST | DES, 2403, "密钥错误", "密钥错误", "wrongkey");
		children(trade, login, order, funds2, wrong);
		// the forms' soft keys: a group (as AppConfig.defaultItems gives its own forms) with 确定 and 返回
		Node keys = m.add(SOFT_KEYS, 2410, "", "", "");
		children(keys, m.add(CMD | 0xFFE8, 2411, "确定", "", ""), m.add(CMD | 0xFFE1, 2412, "返回", "", ""));
		children(login, keys);
		children(order, keys);

		Node reconnect = m.add(CMD | 0xFFEF, 2501, "重新连接", "重新连接", "");
		children(system, reconnect, exit);
		return m;
	}

	/** Icon-grid data: u8 count + u16 image ids. */
	static byte[] icons(int... ids) {
		Wire.Out o = new Wire.Out().u8(ids.length);
		for (int id : ids) {
			o.u16(id);
		}
		return o.toBytes();
	}
}
