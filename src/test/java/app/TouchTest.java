/*
 * Drives the main UI with taps and drags at computed screen positions. It checks that taps open
 * rows, a tap on an empty grid cell changes nothing, a drag pages without opening a row, and the
 * soft-key corners open and close menus.
 */
package app;

import static app.Phone.asked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.BaseUI;
import unnamed.ListCtrl;

/** Taps and drags in the main UI. */
public class TouchTest {
	private static BaseUI ui;

	/** The middle of row r of the list on screen. */
	private static int rowY(int r) throws Exception {
		Phone.settle();
		// Pending paints are flushed first, so the list fields read below match the screen.
		ui.serviceRepaints();
		ListCtrl list = ui.menuPanel;
		// Skips the header row if there is one, then steps one row height plus a one-pixel gap per
		// row and lands mid-row. With firstRowY 20, rowHeight 16 and headers, row 2 is at 20 + 16
		// + 34 + 8 + 1 = 79.
		return list.firstRowY + (list.hasHeaders ? list.rowHeight : 0) + r * (1 + list.rowHeight) + list.rowHeight / 2 + 1;
	}

	@Test
	public void tapsOpenRowsDragsPageAndSoftKeysAnswer() throws Exception {
		QuoteServer server = Phone.connect();
		ui = HexinMidlet.GetUI();
		// Two pixels above the bottom edge, the left end of the screen acts as the left soft key
		// and the right end as the right one.
		int bottom = AppConfig.screenHeight - 2;

		Phone.tap(40, rowY(2));
		Phone.waitUntil("the icon grid", () -> "资讯中心".equals(Phone.title()));
		ListCtrl grid = ui.menuPanel;
		// For six icons three to a row, empty is 2, the row below the icons. The tap must neither
		// leave the grid nor select past the last icon.
		int empty = grid.rowCount / grid.pageCols;
		Phone.tap(grid.cellWidth / 2, AppConfig.fontHeight + 1 + empty * grid.cellHeight + grid.cellHeight / 2);
		assertEquals("资讯中心", Phone.title());
		assertTrue(grid.selected < grid.rowCount);
		Phone.tap(AppConfig.screenWidth - 10, bottom);
		Phone.waitUntil("the main menu", () -> "示例行情".equals(Phone.title()));

		Phone.tap(40, rowY(0));
		Phone.waitUntil("行情报价", () -> "行情报价".equals(Phone.title()));
		Phone.tap(40, rowY(0));
		Phone.waitUntil("the table", () -> "沪深A股".equals(Phone.title()) && ui.menuPanel.rowCount > 0);
		// A downward drag from row 1 to row 6 must send keydown=down to page the table, and must
		// not send keydown=ok.
		Phone.drag(120, rowY(1), 120, rowY(6));
		Phone.waitUntil("the next rows", () -> asked(server, "keydown=down"));
		assertFalse("a drag opens no row", asked(server, "keydown=ok"));
		Phone.tap(40, rowY(0));
		Phone.waitUntil("the row's chart", () -> ui.state == 1);
		// The tap on row 0 sends keydown=ok with index 0 and opens that row's chart.
		assertTrue(asked(server, "keydown=ok index=0"));

		Phone.tap(10, bottom);
		Phone.waitUntil("the popup menu", () -> ((unnamed.TechChartCanvas) ui).menuOpen);
		Phone.tap(AppConfig.screenWidth - 10, bottom);
		Phone.waitUntil("the popup closed", () -> !((unnamed.TechChartCanvas) ui).menuOpen);
	}
}
