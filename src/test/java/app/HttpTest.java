/*
 * Starts the server on two ports and the phone with blocksocket=2, then checks the HTTP path: a
 * guest login, a session id with bit 0x80 set, a ten-row 沪深A股 table and a K-line request for page
 * 18. It then reconnects from the settings, forces the file-update timer to fire, and checks that
 * the intraday chart gains minutes after a real-time interval.
 */
package app;

import static app.Phone.FIRE;
import static app.Phone.asked;
import static app.Phone.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.TechChartCanvas;

/** Direct HTTP: the same login, menus, a table and a chart, posted with a session id. */
public class HttpTest {
	@Test
	public void loginMenuTableAndChartOverHttp() throws Exception {
		QuoteServer server = QuoteServer.start(9548, 9580);
		Phone.start("configCount: 2", "config1: blocksocket=2", "config2: gateway=127.0.0.1:9");
		Phone.waitUntil("the main menu", () -> Phone.current() == HexinMidlet.GetUI()
				&& HexinMidlet.GetUI().menuPanel != null && "示例行情".equals(Phone.title()));
		assertEquals(2, AppConfig.blockSocket);
		assertTrue(server.logins.get(0).startsWith("new HX-guest-"));
		assertTrue((unnamed.NetworkConnection.sessionId & 0x80) != 0);

		open("行情报价", FIRE);
		open("沪深A股", '1');
		Phone.waitUntil("the rows", () -> HexinMidlet.GetUI().menuPanel.rowCount == 10);
		Phone.home();
		Phone.choose("图形分析", 1);
		Phone.press('1');
		TechChartCanvas ui = (TechChartCanvas) HexinMidlet.GetUI();
		Phone.waitUntil("the K-line", () -> ui.state == 1 && ui.klineData != null && ui.klineData.rowCount > 0);
		assertTrue(asked(server, "type=10000 page=18 target=18"));

		int logins = server.logins.size();
		Phone.setting("重新连接");
		// The login count is taken beforehand, so only a login made by the reconnect satisfies the
		// wait.
		Phone.waitUntil("a passport login", () -> server.logins.size() > logins);
		Phone.home();
		// A one-second timer makes the file query happen within the wait.
		HexinMidlet.setTimer(HexinMidlet.TIMER_FILEUPDATE, 1000);
		Phone.waitUntil("the file query, the address list skipped", () -> asked(server, "RES_FILE=address.txt,help.txt"));

		Phone.home();
		Phone.choose("图形分析", 1);
		server.realtimeMillis = 200;
		Phone.press('2');
		Phone.waitUntil("the intraday chart", () -> ui.klineData.TimeCount == 240 && ui.klineData.rowCount > 0);
		int minutes = ui.klineData.rowCount;
		// Waiting one real-time interval lets the page be requested again with the minutes since
		// the first count.
		Thread.sleep(HexinMidlet.REALTIME_TIME);
		Phone.waitUntil("the page asked again, with the minutes since", () -> ui.klineData.rowCount > minutes);
	}
}
