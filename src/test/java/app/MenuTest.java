/*
 * Walks the main menu's submenus over a socket connection. It checks that Back restores the
 * selection, that 资讯中心 is an icon menu asking for icons 301 to 305, that row 2 of 系统设置 is 网络设置,
 * and that 沪深A股 asks for page 8. Backs from the main menu then raise the exit question, and FIRE
 * confirms it on a StartupCanvas with exitRequested set.
 */
package app;

import static app.Phone.BACK;
import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.UP;
import static app.Phone.asked;
import static app.Phone.open;
import static app.Phone.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.BaseUI;
import unnamed.StartupCanvas;

public class MenuTest {
	@Test
	public void submenusIconsBackAndExit() throws Exception {
		QuoteServer server = Phone.connect();
		BaseUI ui = HexinMidlet.GetUI();

		open("图形分析", DOWN, FIRE);
		open("示例行情", BACK);
		// After Back, the menu is still on row 1, the entry that was just opened.
		assertEquals(1, ui.menuPanel.selected);

		open("资讯中心", DOWN, FIRE);
		assertTrue(ui.menuPanel.iconMode);
		Phone.waitUntil("the icons asked for", () -> asked(server, "RES_ID=301,302,303,304,305,"));
		open("系统设置", BACK, DOWN, DOWN, FIRE);
		char[] rows = AppConfig.items[ui.curPage].chars;
		assertEquals("网络设置", AppConfig.items[rows[2]].key);

		open("行情报价", BACK, UP, UP, UP, UP, FIRE);
		open("沪深A股", '1');
		assertTrue(asked(server, "type=10000 page=8 target=8"));

		open("行情报价", BACK);
		open("示例行情", BACK);
		Phone.key(BACK);
		Phone.waitUntil("the exit question", () -> ui.pendingCmd == 1);
		Phone.key(FIRE);
		Phone.waitUntil("the exit splash", () -> Phone.current() instanceof StartupCanvas
				&& ((StartupCanvas) Phone.current()).exitRequested);
	}
}
