/*
 * Checks the quote tables reached from 行情报价: the 沪深A股 list with its colours, paging and real-time
 * refresh, then column scrolling, opening a row's K-line, and the two-column, grouped and trades
 * layouts. All cases share one server session, and each starts again from the 行情报价 menu.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.RIGHT;
import static app.Phone.UP;
import static app.Phone.asked;
import static app.Phone.open;
import static app.Phone.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.QuoteServer;
import unnamed.BaseUI;
import unnamed.TableDecoder;
import unnamed.TableView;
import unnamed.TwoColumnPanel;

public class TableTest {
	private static QuoteServer server;
	private static BaseUI ui;

	@BeforeClass
	public static void connect() throws Exception {
		server = Phone.connect();
		ui = HexinMidlet.GetUI();
	}

	/** Each case starts in 行情报价 and goes to its table with a number key. */
	@Before
	public void quotes() throws Exception {
		Phone.home();
		Phone.choose("行情报价", 0);
	}

	private static TableDecoder sheet() {
		return HexinMidlet.GetMidlet().m_pFile;
	}

	/** Whether the stock's K-line is on screen. */
	private static boolean chart(String name) {
		// The shared UI is cast to the chart canvas; state 1 together with a K-line of that name
		// counts as the chart being shown.
		unnamed.StockDataFile k = ((unnamed.TechChartCanvas) ui).klineData;
		return ui.state == 1 && k != null && name.equals(k.ZName);
	}

	@Test
	public void quoteTableShowsColouredRowsPagesAndRefreshes() throws Exception {
		open("沪深A股", '1');
		Phone.waitUntil("ten rows", () -> ui.menuPanel.rowCount == 10);
		String[] first = sheet().cellText[0];
		assertEquals("浦发银行", first[0]);
		assertEquals("600000", first[1]);
		assertTrue(first[4].endsWith("%") && first[5].endsWith("万手") && first[6].endsWith("亿"));
		int colour = sheet().cellFlags[0][2];
		// The price cell's colour follows the change column: green for a leading '-', white for
		// exactly 0.00, and red otherwise. For example, a change of -0.15 expects 0x00FF00.
		assertEquals(first[3].startsWith("-") ? 0x00FF00 : first[3].equals("0.00") ? 0xFFFFFF : 0xFF0000, colour);
		assertFalse(ui.hasPrevPage());
		assertTrue(ui.hasNextPage());

		// Ten DOWN presses run past the last of the ten rows and ask for the next page. That page
		// holds six rows and has no page after it, so the table has 16 rows.
		Phone.press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		Phone.waitUntil("the next rows", () -> "中国石化".equals(sheet().cellText[0][0]));
		assertEquals(6, ui.menuPanel.rowCount);
		assertTrue(ui.hasPrevPage() && !ui.hasNextPage());
		// One UP from the top of the second page goes back to the first page.
		Phone.press(UP);
		Phone.waitUntil("the first rows again", () -> "浦发银行".equals(sheet().cellText[0][0]));

		String latest = sheet().cellText[0][2];
		// A shorter push interval must change the first row's price. The interval is restored so
		// that later cases are not refreshed every 300 ms.
		server.realtimeMillis = 300;
		Phone.waitUntil("a real-time refresh", () -> !latest.equals(sheet().cellText[0][2]));
		server.realtimeMillis = 15000;
	}

	@Test
	public void columnsScrollPastTheFixedOne() throws Exception {
		open("自选股", '2');
		Phone.waitUntil("the quotes beside the labels", () -> ui.menuPanel.fixedFirstColumn);
		assertEquals(6, ui.menuPanel.rowCount);
		// With 自选股's label column fixed, RIGHT brings firstColumn to 2 and '#' brings it to 3.
		Phone.press(RIGHT);
		Phone.waitUntil("the next column", () -> ui.menuPanel.firstColumn == 2);
		Phone.press('#');
		Phone.waitUntil("another column", () -> ui.menuPanel.firstColumn == 3);

		// In 沪深A股, a fresh '#' gives firstColumn 1, the code column.
		open("行情报价", Phone.BACK);
		open("沪深A股", '1');
		Phone.press('#');
		Phone.waitUntil("the code column first", () -> ui.menuPanel.firstColumn == 1);
	}

	@Test
	public void okOpensTheSelectedRowAndTheAccountTab() throws Exception {
		open("沪深A股", '1');
		// Two DOWNs select the third row, 贵州茅台, and FIRE opens its K-line; back returns to the
		// same table.
		Phone.press(DOWN, DOWN, FIRE);
		Phone.waitUntil("贵州茅台's K-line", () -> chart("贵州茅台"));
		Phone.back();
		assertEquals("沪深A股", title());

		open("行情报价", Phone.BACK);
		open("资金股份-持股分类", '4');
		// '#' moves to the account sheet's next tab, whose selected row opens 平安银行.
		Phone.press('#');
		Phone.waitUntil("the next tab", () -> title().equals("资金股份-帐户性质"));
		Phone.press(FIRE);
		Phone.waitUntil("平安银行's K-line", () -> chart("平安银行"));
	}

	@Test
	public void layoutsShowTheRowsAndOpenTheRightOne() throws Exception {
		open("双列报价", '6');
		assertTrue(ui.menuPanel instanceof TwoColumnPanel);
		// Each row of the two-column layout has two cells; one DOWN pages to the rows that start
		// with 中国石化.
		assertEquals(2, sheet().cellText[0].length);
		Phone.press(DOWN);
		Phone.waitUntil("the next rows", () -> "中国石化".equals(sheet().cellText[0][0]));
		Phone.press(FIRE);
		Phone.waitUntil("中国石化's K-line", () -> chart("中国石化"));

		Phone.home();
		Phone.choose("行情报价", 0);
		open("分组报价", '7');
		assertTrue(ui.menuPanel instanceof TableView);
		assertEquals(2, sheet().cellText[0].length);
		// The grouped view keeps its lists in a private Vector named tables, and its first list
		// must use at most one line per row.
		unnamed.ListCtrl group = (unnamed.ListCtrl) ((java.util.Vector<?>) Phone.field(ui.menuPanel, "tables")).elementAt(0);
		for (int i = 0; i < group.rowCount; i++) {
			assertTrue("one line a row", group.getRowHeight(i) <= 1);
		}

		open("行情报价", Phone.BACK);
		// '3' opens the trades statistics, and UP swaps to the pie, which must send the type=10000
		// request.
		Phone.press('3');
		Phone.waitUntil("the trades", () -> title().endsWith("成交统计"));
		assertTrue(ui.showTrades && !ui.showPie);
		Phone.press(UP);
		Phone.waitUntil("the pie", () -> ui.showPie && !ui.showTrades);
		assertTrue(asked(server, "type=10000 page=10 target=10"));
	}
}
