package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.BaseUI;
import unnamed.StartupCanvas;

public class MenuTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -8;

	private static String title() {
		return HexinMidlet.GetUI().menuPanel.title;
	}

	/** Presses the keys and waits for the page with this title. */
	private static void open(String expected, int... keys) throws Exception {
		Phone.waitUntil("no request pending", () -> (HexinMidlet.GetUI().flags & 8) == 0);
		for (int k : keys) {
			Phone.key(k);
		}
		Phone.waitUntil("the page " + expected, () -> expected.equals(title()));
	}

	private static boolean asked(QuoteServer server, String request) {
		synchronized (server.requests) {
			return server.requests.stream().anyMatch(r -> r.contains(request));
		}
	}

	@Test
	public void submenusIconsBackAndExit() throws Exception {
		QuoteServer server = QuoteServer.start(9528);
		Phone.start("configCount: 2", "config1: blocksocket=0", "config2: gateway=127.0.0.1:9");
		Phone.waitUntil("the main menu", () -> Phone.current() == HexinMidlet.GetUI()
				&& HexinMidlet.GetUI().menuPanel != null && "示例行情".equals(title()));
		BaseUI ui = HexinMidlet.GetUI();

		open("图形分析", DOWN, FIRE);
		open("示例行情", BACK);
		assertEquals(1, ui.menuPanel.selected);

		open("资讯中心", DOWN, FIRE);
		assertTrue(ui.menuPanel.iconMode);
		Phone.waitUntil("the icons asked for", () -> asked(server, "RES_ID=301,302,303,304,305,"));
		open("系统设置", BACK, DOWN, DOWN, FIRE);
		char[] rows = AppConfig.items[ui.curPage].chars;
		assertEquals("网络设置", AppConfig.items[rows[2]].key);

		open("行情报价", BACK, UP, UP, UP, UP, FIRE);
		Phone.key('1');
		Phone.waitUntil("the table page asked for", () -> asked(server, "type=10000 page=8 target=8"));

		open("行情报价", BACK);
		open("示例行情", BACK);
		Phone.key(BACK);
		Phone.waitUntil("the exit question", () -> ui.pendingCmd == 1);
		Phone.key(FIRE);
		Phone.waitUntil("the exit splash", () -> Phone.current() instanceof StartupCanvas
				&& ((StartupCanvas) Phone.current()).exitRequested);
	}
}
