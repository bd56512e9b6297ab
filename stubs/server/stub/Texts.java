package stub;

import java.util.ArrayList;
import java.util.List;

/** Text replies (TEXT: title string, then text string), written from the market's own data. */
final class Texts {
	static final int TEXT = QuoteServer.TYPE_TEXT, DIALOG = 0x10, TIP = 0x20, SMS = 0x30, URL = 0x40;
	/** The long text arrives in chunks of this many characters, as the client asks with text_count. */
	static final int CHUNK = 1000;

	private Texts() {
	}

	static byte[] reply(int seq, int flags, int code, String title, String text) {
		return QuoteServer.reply(seq, TEXT | flags, code, new Wire.Out().str(title).str(text).toBytes());
	}

	/** Today's market news: the index and the biggest movers. */
	static String news() {
		Market.Stock up = Market.STOCKS.get(0), down = up;
		for (Market.Stock s : Market.STOCKS) {
			up = change(s) > change(up) ? s : up;
			down = change(s) < change(down) ? s : down;
		}
		return "上证指数收报" + price(Market.INDEX.last().close) + "点，" + Market.STOCKS.size() + "只样本股中"
				+ up.name + "涨幅居前(" + percent(change(up)) + ")，" + down.name + "跌幅较大(" + percent(change(down))
				+ ")。";
	}

	/** The announcements: a paragraph per stock, longer than one chunk. */
	static String notice() {
		StringBuilder b = new StringBuilder();
		for (Market.Stock s : Market.all()) {
			Market.Bar d = s.last();
			b.append(s.name).append("(").append(s.code).append(")公告：").append(d.date).append("收盘价")
					.append(price(d.close)).append("元，最高").append(price(d.high)).append("元，最低")
					.append(price(d.low)).append("元，成交").append(d.volume / 10000).append("万股，较前日")
					.append(percent(change(s))).append("。本公告由示例行情服务器根据当日行情生成，仅供演示。\n");
		}
		return b.toString();
	}

	/** 实时解盘: the day's comments, newest first, one per market hour. */
	static List<String> comments() {
		List<String> items = new ArrayList<>();
		long[][] m = Market.minutes(Market.INDEX, Market.DAYS - 1);
		for (int i = 239; i >= 0; i -= 60) {
			items.add(String.format("%02d:%02d 上证指数报%s点，较昨收%s。", m[i][0] / 100, m[i][0] % 100, price(m[i][1]),
					percent((m[i][1] - Market.INDEX.prevClose()) * 10000 / Market.INDEX.prevClose())));
		}
		return items;
	}

	/** 信息地雷: the news item of a stock on one of its info-mine dates. */
	static String mine(Market.Stock st, int date) {
		for (int d = 0; d < st.bars.length; d++) {
			if (st.bars[d].date == date) {
				Market.Bar b = st.bars[d];
				return date + " " + st.name + "：当日开盘" + price(b.open) + "元，收盘" + price(b.close) + "元，成交"
						+ b.volume / 10000 + "万股。";
			}
		}
		return "无此日期的信息";
	}

	static long change(Market.Stock s) {
		return (s.last().close - s.prevClose()) * 10000 / s.prevClose();
	}

	static String price(long milli) {
		return String.format("%d.%02d", milli / 1000, milli % 1000 / 10);
	}

	static String percent(long basisPoints) {
		return String.format("%s%d.%02d%%", basisPoints < 0 ? "-" : "+", Math.abs(basisPoints) / 100,
				Math.abs(basisPoints) % 100);
	}
}
