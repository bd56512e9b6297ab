package stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The stand-in's own small market: a handful of stocks, an index and two funds, each with daily bars
 * generated from a fixed seed (its code), so every answer is computed and the same on every run.
 * Prices are kept in 1/1000 yuan, volumes in shares.
 */
final class Market {
	static final LocalDate LAST_DAY = LocalDate.of(2026, 12, 9);
	static final int DAYS = 320;

	static final class Bar {
		int date; // YYYYMMDD
		long open, high, low, close, volume;
	}

	/** An ex-rights event: per share a cash dividend and a rights issue price (1/1000 yuan), bonus and rights
	 * shares per share (1/10000). Bars before it are raw prices, as they traded before the event. */
	static final class Event {
		int day;
		long cash, rightsPrice, bonus, rights;
	}

	static final class Stock {
		final String code, name, pinyin;
		final boolean index, fund;
		final Bar[] bars;
		Event event;

		Stock(String code, String name, String pinyin, boolean index, boolean fund, long startPrice) {
			this.code = code;
			this.name = name;
			this.pinyin = pinyin;
			this.index = index;
			this.fund = fund;
			this.bars = dailyBars(code, startPrice);
		}

		Bar last() {
			return bars[bars.length - 1];
		}

		long prevClose() {
			return bars[bars.length - 2].close;
		}

		/** The latest price after `tick` real-time steps into the last day (tick 0 is the close). */
		long latest(int tick) {
			if (tick == 0) {
				return last().close;
			}
			Random r = new Random(code.hashCode() * 31L + tick);
			long drift = last().close * (r.nextInt(41) - 20) / 2000;
			return Math.max(1, last().close + drift);
		}
	}

	static final List<Stock> STOCKS = new ArrayList<>();
	static final List<Stock> FUNDS = new ArrayList<>();
	static final Stock INDEX = new Stock("1A0001", "上证指数", "SZZS", true, false, 3200000);

	static {
		String[][] s = { { "600000", "浦发银行", "PFYH", "9800" }, { "600036", "招商银行", "ZSYH", "35200" },
				{ "600519", "贵州茅台", "GZMT", "1650000" }, { "601318", "中国平安", "ZGPA", "48500" },
				{ "600030", "中信证券", "ZXZQ", "21300" }, { "000001", "平安银行", "PAYH", "11200" },
				{ "000002", "万科A", "WKA", "8600" }, { "000858", "五粮液", "WLY", "142000" },
				{ "600887", "伊利股份", "YLGF", "27800" }, { "601398", "工商银行", "GSYH", "6100" },
				{ "600028", "中国石化", "ZGSH", "6300" }, { "601857", "中国石油", "ZGSY", "8200" },
				{ "000651", "格力电器", "GLDQ", "39600" }, { "000333", "美的集团", "MDJT", "71500" },
				{ "600104", "上汽集团", "SQJT", "14900" }, { "002415", "海康威视", "HKWS", "30400" } };
		for (String[] x : s) {
			STOCKS.add(new Stock(x[0], x[1], x[2], false, false, Long.parseLong(x[3])));
		}
		exRights(STOCKS.get(2), DAYS - 60, 25910, 0, 0, 0);
		exRights(STOCKS.get(6), DAYS - 90, 0, 0, 3000, 0);
		FUNDS.add(new Stock("510050", "上证50ETF", "SZ50ETF", false, true, 2650));
		FUNDS.add(new Stock("161725", "招商白酒", "ZSBJ", false, true, 1120));
	}

	/** Gives a stock an ex-rights event: the bars before it are turned back into the prices before the event. */
	private static void exRights(Stock st, int day, long cash, long rightsPrice, long bonus, long rights) {
		Event e = new Event();
		e.day = day;
		e.cash = cash;
		e.rightsPrice = rightsPrice;
		e.bonus = bonus;
		e.rights = rights;
		st.event = e;
		for (int i = 0; i < day; i++) {
			Bar b = st.bars[i];
			b.open = raw(e, b.open);
			b.high = raw(e, b.high);
			b.low = raw(e, b.low);
			b.close = raw(e, b.close);
		}
	}

	private static long raw(Event e, long adjusted) {
		return adjusted * (10000 + e.bonus + e.rights) / 10000 - e.rightsPrice * e.rights / 10000 + e.cash;
	}

	/** The day's minutes (9:30-11:30, 13:00-15:00): {hhmm, price, volume}, walking from open to close. */
	static long[][] minutes(Stock st, int dayIndex) {
		Bar b = st.bars[dayIndex];
		Random r = new Random(st.code.hashCode() * 7L + b.date);
		long[][] m = new long[240][];
		long price = b.open;
		for (int i = 0; i < 240; i++) {
			int t = i < 120 ? 570 + i + 1 : 780 + i - 120 + 1;
			int hhmm = t / 60 * 100 + t % 60;
			long target = b.open + (b.close - b.open) * (i + 1) / 240;
			price = Math.max(b.low, Math.min(b.high, target + (price - target) / 2 + b.close * (r.nextInt(11) - 5) / 1000));
			m[i] = new long[] { hhmm, i == 239 ? b.close : price, b.volume / 240 + r.nextInt(1000) * 100 };
		}
		return m;
	}

	/** Trading days (Monday to Friday) ending at LAST_DAY, oldest first. */
	static int[] days() {
		int[] d = new int[DAYS];
		LocalDate day = LAST_DAY;
		for (int i = DAYS - 1; i >= 0; i--) {
			while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
				day = day.minusDays(1);
			}
			d[i] = day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
			day = day.minusDays(1);
		}
		return d;
	}

	private static Bar[] dailyBars(String code, long start) {
		Random r = new Random(code.hashCode());
		int[] days = days();
		Bar[] bars = new Bar[DAYS];
		long close = start;
		for (int i = 0; i < DAYS; i++) {
			Bar b = new Bar();
			b.date = days[i];
			b.open = Math.max(1, close + close * (r.nextInt(21) - 10) / 1000);
			b.close = Math.max(1, b.open + b.open * (r.nextInt(61) - 30) / 1000);
			b.high = Math.max(b.open, b.close) + Math.max(1, close * r.nextInt(15) / 1000);
			b.low = Math.max(1, Math.min(b.open, b.close) - close * r.nextInt(15) / 1000);
			b.volume = (200_000 + r.nextInt(2_000_000)) * 100L;
			bars[i] = b;
			close = b.close;
		}
		return bars;
	}

	static List<Stock> all() {
		List<Stock> all = new ArrayList<>(STOCKS);
		all.add(INDEX);
		all.addAll(FUNDS);
		return all;
	}
}
