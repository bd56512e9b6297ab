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

	static final class Stock {
		final String code, name, pinyin;
		final boolean index, fund;
		final Bar[] bars;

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
		FUNDS.add(new Stock("510050", "上证50ETF", "SZ50ETF", false, true, 2650));
		FUNDS.add(new Stock("161725", "招商白酒", "ZSBJ", false, true, 1120));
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
