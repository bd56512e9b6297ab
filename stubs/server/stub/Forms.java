package stub;

import java.util.LinkedHashMap;
import java.util.Map;

/** Form pages: their field data in the menu tree, field updates (CTRL) and submits (CTRL_OK). */
final class Forms {
	static final int LABEL = 0, CHOICE = 0x10000000, INPUT = 0x20000000, IMAGE = 0x30000000, SUBMIT = 0x08000000,
			NUMERIC = 0x100, PASSWORD = 0x800, CHANGE_EVENT = 0x04000000;
	/** Fields of the order form (page code 100): account type, account, stock code, its name and price, quantity,
	 * password. */
	static final int ACCOUNT = 2, CODE = 3, QUOTE = 4, QUANTITY = 5, ORDER_PASSWORD = 6;

	private Forms() {
	}

	/** Field data as BaseUI reads it: u8 count, u8 focus, then flags, rectangle, value or image, key. */
	static final class Builder {
		private final Wire.Out fields = new Wire.Out();
		private int count;

		Builder field(int flags, String value) {
			fields.u32(flags).u16(0).u16(20 + count * 22).u16(240).u16(16);
			if ((flags & 0xF0000000) == IMAGE) {
				fields.bytes16(Updates.icon(0));
			} else {
				fields.str(value);
			}
			fields.u16(count++);
			return this;
		}

		byte[] toBytes(int focus) {
			return new Wire.Out().u8(count).u8(focus).raw(fields.toBytes()).toBytes();
		}
	}

	static byte[] login() {
		return new Builder().field(INPUT | SUBMIT | 16, "用户名:\n\n").field(INPUT | SUBMIT | PASSWORD | 16, "密  码:\n\n")
				.field(LABEL, "演示帐号 demo，密码 123456").toBytes(0);
	}

	static byte[] order() {
		return new Builder().field(LABEL, "委托买入").field(CHOICE | SUBMIT, "沪A帐户\n深A帐户\n")
				.field(INPUT | SUBMIT | NUMERIC | 10, "资金帐号:\n\n")
				.field(INPUT | SUBMIT | NUMERIC | CHANGE_EVENT | 6, "股票代码:\n\n").field(LABEL, "请输入股票代码")
				.field(INPUT | SUBMIT | NUMERIC | 8, "委托数量:\n\n股").field(INPUT | SUBMIT | NUMERIC | PASSWORD | 6,
						"交易密码:\n\n")
				.field(IMAGE, null).toBytes(1);
	}

	/** The fields a CTRL or CTRL_OK request carries: u8 count, u8 focus, then index and value. */
	static Map<Integer, String> read(byte[] body) {
		Map<Integer, String> values = new LinkedHashMap<>();
		Wire.In in = new Wire.In(body, 0);
		int count = in.u8();
		in.u8();
		for (int i = 0; i < count && in.more(); i++) {
			int index = in.u8();
			values.put(index, in.str());
		}
		return values;
	}

	/** A CTRL reply: one field's new flags and value. */
	static byte[] update(int seq, int page, int index, int flags, String value) {
		Wire.Out o = new Wire.Out().u8(1).u8(0xFF).u8(index).u32(flags).str(value);
		return QuoteServer.reply(seq, QuoteServer.TYPE_CTRL, page, o.toBytes());
	}

	/** The order form's answer: what is missing, or the order as placed. */
	static String submit(Map<Integer, String> f, int tick) {
		String account = f.getOrDefault(ACCOUNT, ""), quantity = f.getOrDefault(QUANTITY, "");
		Market.Stock st = Pages.find(f.getOrDefault(CODE, ""), Market.STOCKS);
		if (account.isEmpty()) {
			return "请输入资金帐号";
		}
		if (st == null) {
			return "请输入正确的股票代码";
		}
		if (quantity.isEmpty() || Integer.parseInt(quantity) % 100 != 0 || Integer.parseInt(quantity) == 0) {
			return "委托数量须为100股的整数倍";
		}
		if (!"123456".equals(f.get(ORDER_PASSWORD))) {
			return "交易密码错误";
		}
		return "委托成功：" + ("0".equals(f.get(1)) ? "沪A " : "深A ") + account + " 买入" + st.name + quantity + "股，价格"
				+ Texts.price(st.latest(tick)) + "元";
	}
}
