/*
 * End-to-end chart tests that drive the emulated phone through Phone against one QuoteServer
 * started for the whole class. Each test goes back to the main menu, opens 图形分析 and a chart by its
 * digit key, and waits until TechChartCanvas.klineData satisfies a predicate. It then checks row
 * counts, dates, indicator series, chart types and key navigation against the server's fixed data.
 */
package app;

import static app.Phone.BACK;
import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.LEFT;
import static app.Phone.RIGHT;
import static app.Phone.SOFT_LEFT;
import static app.Phone.asked;
import static app.Phone.open;
import static app.Phone.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.IndicatorView;
import unnamed.StockDataFile;
import unnamed.TechChartCanvas;

public class ChartTest {
	private static QuoteServer server;
	/**
	 * Cast once: the tests rely on GetUI() remaining this TechChartCanvas across every screen they
	 * visit.
	 */
	private static TechChartCanvas ui;

	@BeforeClass
	public static void connect() throws Exception {
		server = Phone.connect();
		ui = (TechChartCanvas) HexinMidlet.GetUI();
	}

	private static StockDataFile chart(String what, java.util.function.Predicate<StockDataFile> ready)
			throws Exception {
		// The predicate runs only on non-null data; settle then waits for pending requests, so the
		// returned file is complete.
		Phone.waitUntil(what, () -> ui.klineData != null && ready.test(ui.klineData));
		Phone.settle();
		return ui.klineData;
	}

	/**
	 * 图形分析 is main-menu row 1; the key then picks the chart type.
	 */
	private static void charts(int key) throws Exception {
		Phone.home();
		Phone.choose("图形分析", 1);
		press(key);
	}

	@Test
	public void klineCrosshairPeriodIndicatorAndExRights() throws Exception {
		charts('1');
		StockDataFile k = chart("the daily K-line", f -> "浦发银行".equals(f.ZName) && f.NL == 5);
		int[] ma = TechChartCanvas.techParams[0];
		// Rows expected: half the width minus 4, plus the longest period in techParams[0][2..4];
		// e.g. width 240 with periods 5, 10, 20 gives 118+20=138.
		assertEquals((AppConfig.screenWidth - 4) / 2 + Math.max(ma[2], Math.max(ma[3], ma[4])), k.rowCount);
		long[] last = k.rows[k.rowCount - 1];
		assertEquals(20261209, last[1]);
		// Checks the ordering of columns 3, 2 and 4 in the last row.
		assertTrue(last[3] >= last[2] && last[2] >= last[4]);
		long close = last[2] / 10, sum = 0;
		for (int i = k.rowCount - 10; i < k.rowCount; i++) {
			sum += k.rows[i][2] / 10;
		}
		// Integer math: close minus the 10-row mean of column 2, times 1000 over close, times 10;
		// e.g. close 1000 and mean 990 give 100.
		long kpd = (close - sum / 10) * 1000 / close * 10;
		Phone.waitUntil("控盘度 as the server computed it, a fraction shown in %", () -> ui.subPanel.chartType == 30
				&& ui.subPanel.series[0][k.rowCount - 1] == kpd);
		assertEquals(2, ui.subPanel.valueScale);
		press(LEFT);
		assertTrue(ui.crosshairVisible);
		// LEFT shows the crosshair on the second-to-last row.
		assertEquals(k.rowCount - 2, IndicatorView.cursorIndex);

		press(SOFT_LEFT, DOWN, DOWN, DOWN, LEFT, Phone.UP);
		assertEquals("from the leaf 指标说明 ← keeps the popup working", 2, ui.popupMenu.selected);
		press(Phone.SOFT_RIGHT);
		// Menu path to the weekly period; weekly data has fewer rows than the daily count and ends
		// on the same date.
		press(SOFT_LEFT, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		StockDataFile week = chart("the weekly K-line", f -> f.NL == 6);
		assertTrue(week.rowCount < 138 && week.rows[week.rowCount - 1][1] == 20261209);

		int before = ui.indicatorId;
		// '#' changes the indicator; only the change itself is checked.
		press('#');
		Phone.waitUntil("the next lower indicator", () -> ui.indicatorId != before);

		Phone.home();
		// 行情报价 is row 0; '1' opens 沪深A股 and the third row leads to 贵州茅台's chart.
		Phone.choose("行情报价", 0);
		open("沪深A股", '1');
		press(DOWN, DOWN, FIRE);
		StockDataFile adjusted = chart("贵州茅台", f -> "贵州茅台".equals(f.ZName));
		assertEquals(1, adjusted.leftAdjustRows[0].length);
		long exDate = adjusted.leftAdjustRows[0][0];
		long[] closes = new long[adjusted.rowCount];
		for (int i = 0; i < closes.length; i++) {
			closes[i] = adjusted.rows[i][2];
		}
		// Turns adjustment off: rows dated before the ex-date gain 259100 in column 2, while later
		// rows are unchanged.
		press(SOFT_LEFT, DOWN, DOWN, RIGHT, DOWN, FIRE);
		for (int i = 0; i < closes.length; i++) {
			long raw = adjusted.rows[i][2];
			assertEquals(adjusted.rows[i][1] < exDate ? closes[i] + 259100 : closes[i], raw);
		}
	}

	@Test
	public void intradaySessionsAndRealTimeMinutes() throws Exception {
		charts('2');
		StockDataFile m = chart("the intraday chart", f -> f.TimeCount == 240 && "浦发银行".equals(f.ZName));
		// Two spans, 690-570 and 900-780, add up to TimeCount 240.
		assertArrayEquals(new int[] { 570, 690, 780, 900 }, m.TimeSequence);
		assertEquals(14, ui.mainPanel.chartType);
		int rows = m.rowCount;
		long first = m.rows[0][2];
		// A 200 ms push interval makes a merged minute arrive quickly; 15000 is restored before
		// the remaining checks.
		server.realtimeMillis = 200;
		Phone.waitUntil("a merged real-time minute", () -> ui.klineData.rowCount > rows);
		server.realtimeMillis = 15000;
		// Merging appends rows and must leave the first row as it was.
		assertEquals(first, ui.klineData.rows[0][2]);

		Phone.back();
		press('3');
		// a real-time minute pushed at the 200 ms pace may still come in: read the lines once it is merged
		chart("the index, its lead line and strength bars", f -> "上证指数".equals(f.ZName)
				&& ui.mainPanel.series[1][0] != 0 && ui.mainPanel.series[2] != null);
		assertEquals(15, ui.mainPanel.chartType);
	}

	@Test
	public void fundUnitAndAccumulatedNav() throws Exception {
		charts('4');
		// Unit NAV has two columns and chart type 17; accumulated NAV has three columns and chart
		// type 18.
		StockDataFile unit = chart("the unit NAV", f -> "上证50ETF".equals(f.ZName) && f.colCount == 2);
		assertEquals(17, ui.mainPanel.chartType);
		assertEquals(unit.rows[0][0], ui.mainPanel.series[0][0]);

		Phone.back();
		press('5');
		chart("the accumulated NAV", f -> "上证50ETF".equals(f.ZName) && f.colCount == 3);
		assertEquals(18, ui.mainPanel.chartType);
		assertEquals(0, ui.mainPanel.series[0][0]);
	}

	@Test
	public void savedIndicatorParameterIsUsed() throws Exception {
		Phone.home();
		Phone.choose("系统设置", 4);
		press('8');
		Phone.waitUntil("the parameter page", () -> "指标参数设置".equals(ui.formTitle) && ui.state == 4);
		assertTrue(ui.fieldValues[1].startsWith("指标参数1"));
		press(DOWN);
		// BACK erases characters until the second line of field 1 is empty.
		while (!ui.fieldValues[1].split("\n")[1].isEmpty()) {
			press(BACK);
		}
		// With the parameter emptied, UP then RIGHT moves to the next indicator, read through
		// reflection.
		press(Phone.UP, RIGHT);
		assertEquals("an emptied parameter, then →: the next indicator", 1, Phone.field(ui, "paramSetIndex"));
		press(LEFT, DOWN);
		while (!ui.fieldValues[1].split("\n")[1].isEmpty()) {
			press(BACK);
		}
		// Typing 7 and saving must trigger a new KLINE_COUNT request, set techParams[0][2] to 7
		// and store the "tech" record.
		press('7', SOFT_LEFT);
		Phone.waitUntil("KLINE_COUNT asked again", () -> asked(server, "type=90000 page=0 target=0 KLINE_COUNT=-"));
		assertEquals(7, TechChartCanvas.techParams[0][2]);
		assertNotEquals(null, unnamed.PacketStream.loadFromRecords("tech"));
		assertEquals(1, ui.fieldIdx);

		charts('1');
		chart("the K-line", f -> f.NL == 5);
		// The K-line then uses 7 as its first period.
		assertEquals(7, ui.mainPanel.periods[0]);
		assertTrue(AppConfig.items.length > 0);
	}
}
