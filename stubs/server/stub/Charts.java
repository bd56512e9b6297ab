package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart replies ('cv' tables) computed from the market's bars: K-lines of every period, the server-computed
 * lower indicators, intraday minutes and fund NAVs.
 *
 * The server-computed indicators are plain stand-in formulas, not the product's: CCBH (持仓变化) the 5- and
 * 10-day average volume against the 20-day one, JGCC the close against its 20-day average, SHCC the 5-day
 * change, ZHXZ the close's 5/10/20-day momentum, KPD the close against its 10-day average, all in 0.1% and sent
 * as fractions (IndicatorView shows them in %); ZHSL (帐户数量) the JGCC value, ZSNWP/XWMM the volume against
 * its 10-day average and its 5-day average in %, sent as whole numbers.
 */
final class Charts {
	private Charts() {
	}

	/** A bar of any period: {date, open, high, low, close, volume}. */
	static List<long[]> bars(Market.Stock st, int period) {
		List<long[]> out = new ArrayList<>();
		if (period < 5) {
			int size = new int[] { 1, 5, 15, 30, 60 }[period];
			for (int d = Market.DAYS - 5; d < Market.DAYS; d++) {
				long[][] m = Market.minutes(st, d);
				int date = st.bars[d].date % 10000;
				for (int i = 0; i < m.length; i += size) {
					long[] bar = { date * 10000L + m[i + size - 1][0], m[i][1], 0, Long.MAX_VALUE, 0, 0 };
					for (int k = i; k < i + size; k++) {
						add(bar, m[k][1], m[k][1], m[k][1], m[k][2]);
					}
					out.add(bar);
				}
			}
			return out;
		}
		long[] bar = null;
		for (Market.Bar b : st.bars) {
			int key = period == 5 ? b.date : period == 6 ? week(b.date) : b.date / 100;
			if (bar == null || bar[6] != key) {
				bar = new long[] { b.date, b.open, 0, Long.MAX_VALUE, 0, 0, key };
				out.add(bar);
			}
			bar[0] = b.date;
			add(bar, b.high, b.low, b.close, b.volume);
		}
		return out;
	}

	private static void add(long[] bar, long high, long low, long close, long volume) {
		bar[2] = Math.max(bar[2], high);
		bar[3] = Math.min(bar[3], low);
		bar[4] = close;
		bar[5] += volume;
	}

	private static int week(int date) {
		java.time.LocalDate d = java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100);
		return (int) (d.toEpochDay() + 3) / 7;
	}

	/** The last `count` bars of the period, with the stock's name, period, ex-rights and info-mine dates. */
	static byte[] kline(int seq, Menu.Node node, Market.Stock st, int period, int count) {
		List<long[]> bars = bars(st, period);
		bars = bars.subList(Math.max(0, bars.size() - count), bars.size());
		Curve c = new Curve(Curve.DATE, Curve.OPEN, Curve.HIGH, Curve.LOW, Curve.CLOSE, Curve.VOLUME);
		for (long[] b : bars) {
			c.row(b[0], b[1], b[2], b[3], b[4], b[5]);
		}
		c.text(0x0037, st.name).text(0x0004, st.code).integer(0x8001, period).price(0x0006, st.prevClose());
		if (st.event != null && period >= 5) {
			c.block(1, exRights(st));
		}
		if (period >= 5) {
			c.block(4, mineDates(st));
		}
		return QuoteServer.reply(seq, QuoteServer.TYPE_FILE, node.index, c.toBytes());
	}

	/** Ex-rights tables: event dates with rights price, cash, rights and bonus ratios; then a neutral table. */
	private static byte[] exRights(Market.Stock st) {
		Market.Event e = st.event;
		Wire.Out o = new Wire.Out().u16(5).u16(1);
		o.u16(0x2001).u32(st.bars[e.day].date);
		o.u16(0x11C8).u32(Wire.packed(e.rightsPrice, 3));
		o.u16(0x11CF).u32(Wire.packed(e.cash, 3));
		o.u16(0x11C7).u32(Wire.packed(e.rights, 4));
		o.u16(0x11C6).u32(Wire.packed(e.bonus, 4));
		o.u16(3).u16(1).u16(0x2001).u32(st.bars[e.day].date).u16(0x1322).u32(0).u16(0x1323).u32(0);
		return o.toBytes();
	}

	/** The dates with news items (信息地雷), newest first: every 23rd trading day from the stock's seed. */
	static int[] mines(Market.Stock st) {
		int first = Math.abs(st.code.hashCode()) % 23;
		List<Integer> dates = new ArrayList<>();
		for (int d = Market.DAYS - 1 - first; d >= 0; d -= 23) {
			dates.add(st.bars[d].date);
		}
		return dates.stream().mapToInt(Integer::intValue).toArray();
	}

	private static byte[] mineDates(Market.Stock st) {
		int[] dates = mines(st);
		Wire.Out o = new Wire.Out().u16(1).u16(dates.length).u16(0x2001);
		for (int d : dates) {
			o.u32(d);
		}
		return o.toBytes();
	}

	/** Minutes of the last day up to `upTo`, from row `from`: cumulative volume in 手, MMDDhhmm, price [, index lead
	 * and strength]; prevClose and the sessions 9:30-11:30, 13:00-15:00 in the trailer. */
	static byte[] intraday(int seq, Menu.Node node, Market.Stock st, int from, int upTo) {
		boolean index = st.index;
		Curve c = index ? new Curve(Curve.VOLUME, Curve.DATE, Curve.CLOSE, Curve.LEAD, Curve.STRENGTH)
				: new Curve(Curve.VOLUME, Curve.DATE, Curve.CLOSE);
		c.startRow = from;
		int day = Market.DAYS - 1, date = st.last().date % 10000;
		long[][] m = Market.minutes(st, day);
		long volume = 0;
		for (int i = 0; i < upTo; i++) {
			volume += m[i][2] / 100;
			if (i < from) {
				continue;
			}
			long time = date * 10000L + m[i][0];
			if (index) {
				long lead = 0, strength = 0;
				for (Market.Stock s : Market.STOCKS) {
					long change = (Market.minutes(s, day)[i][1] - s.prevClose()) * 10000 / s.prevClose();
					lead += change;
					strength += Long.signum(change);
				}
				c.row(volume, time, m[i][1], lead / Market.STOCKS.size() * 1000 / 10000, strength * 1000 / Market.STOCKS.size());
			} else {
				c.row(volume, time, m[i][1]);
			}
		}
		c.text(0x0037, st.name).text(0x0004, st.code).price(0x0006, st.prevClose()).integer(0x8201, st.last().date);
		c.sessions(34200, 41400, 46800, 54000);
		return QuoteServer.reply(seq, QuoteServer.TYPE_FILE, node.index, c.toBytes());
	}

	/** Fund NAVs by date: the unit NAV, or the accumulated NAV beside the index (drawn against it in %). */
	static byte[] fund(int seq, Menu.Node node, Market.Stock fund, int count) {
		boolean accumulated = node.kind.equals("fundacc");
		Curve c = accumulated ? new Curve(0x15bc, Curve.DATE, Curve.CLOSE) : new Curve(0x15bc, Curve.DATE);
		int n = fund.bars.length, from = Math.max(0, n - count);
		for (int i = from; i < n; i++) {
			long nav = fund.bars[i].close + (accumulated ? 350 : 0);
			if (accumulated) {
				c.row(nav, fund.bars[i].date, Market.INDEX.bars[i].close);
			} else {
				c.row(nav, fund.bars[i].date);
			}
		}
		c.text(0x0037, fund.name).text(0x0004, fund.code).price(0x0006, fund.prevClose());
		return QuoteServer.reply(seq, QuoteServer.TYPE_FILE, node.index, c.toBytes());
	}

	/** A server-computed lower indicator, by date, in the slots IndicatorView reads. */
	static byte[] tech(int seq, Menu.Node node, Market.Stock st, int period, int count, String code) {
		List<long[]> bars = bars(st, period);
		int n = bars.size(), from = Math.max(0, n - count);
		Curve c = new Curve(Curve.DATE, 0x9137, 0x9138, 0x9226, 0x9223);
		for (int i = from; i < n; i++) {
			long close = bars.get(i)[4], volume = bars.get(i)[5];
			long a, b, d = 0, e = 0;
			switch (code) {
			case "CCBH": {
				long month = Math.max(1, average(bars, i, 20, 5));
				a = (average(bars, i, 5, 5) - month) * 1000 / month;
				b = (average(bars, i, 10, 5) - month) * 1000 / month;
				break;
			}
			case "SHCC":
				a = 0;
				b = (close - bars.get(Math.max(0, i - 5))[4]) * 1000 / close;
				break;
			case "ZSNWP":
			case "XWMM":
				a = volume * 100 / Math.max(1, average(bars, i, 10, 5));
				b = average(bars, i, 5, 5) * 100 / Math.max(1, average(bars, i, 10, 5));
				break;
			case "ZHXZ":
				a = momentum(bars, i, 5);
				b = momentum(bars, i, 10);
				d = momentum(bars, i, 20);
				e = d;
				break;
			case "KPD":
				a = (close - average(bars, i, 10, 4)) * 1000 / close;
				b = 0;
				break;
			default: // JGCC, ZHSL
				a = (close - average(bars, i, 20, 4)) * 1000 / close;
				b = a;
				break;
			}
			int unit = code.equals("ZHSL") || code.equals("ZSNWP") || code.equals("XWMM") ? 1000 : 1;
			c.row(bars.get(i)[0], a * unit, b * unit, d * unit, e * unit);
		}
		c.text(0x0037, st.name).integer(0x8001, period);
		return QuoteServer.reply(seq, QuoteServer.TYPE_FILE, node.index, c.toBytes());
	}

	private static long average(List<long[]> bars, int i, int days, int column) {
		long sum = 0;
		int k = 0;
		for (; k < days && i - k >= 0; k++) {
			sum += bars.get(i - k)[column];
		}
		return sum / Math.max(1, k);
	}

	private static long momentum(List<long[]> bars, int i, int days) {
		long then = bars.get(Math.max(0, i - days))[4];
		return (bars.get(i)[4] - then) * 1000 / then;
	}
}
