/*
 * Walks each built-in system setting through the running app against a local quote server, and
 * checks both the static AppConfig state and what the server was told. user.home first points at a
 * fresh temporary folder, so the stored settings start empty and Phone.restart can reopen the same
 * store. The two restarts check that the real-time and account-saving switches persist and that
 * 恢复缺省 turns them back on. The steps build on one another, since each setting changes the session
 * the next one uses.
 */
package app;

import static app.Phone.asked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.NetworkConnection;
import unnamed.StartupCanvas;

/** The built-in system items under 系统设置, and what of them survives a restart. */
public class SettingsTest {
	@Test
	public void systemItemsActAndTheirSettingsSurviveARestart() throws Exception {
		File home = Files.createTempDirectory("hexin-home").toFile();
		System.setProperty("user.home", home.getPath());
		QuoteServer server = Phone.connectOn("file");

		Phone.setting("实时数据");
		Phone.waitUntil("real-time off", () -> !AppConfig.realDataEnabled);
		// The item labels sit after itemOffset entries: the real-time switch is 3 past it and the
		// account switch is 4 past it. The label text changes to show the new state.
		assertEquals("实时数据已停止", AppConfig.items[3 + AppConfig.itemOffset].key);
		Phone.waitUntil("the server told", () -> asked(server, "RealData=false"));
		Phone.setting("委托帐号保存");
		Phone.waitUntil("saving off", () -> !AppConfig.saveAccountEnabled);
		assertEquals("委托帐号保存已关闭", AppConfig.items[4 + AppConfig.itemOffset].key);
		Phone.setting("全屏显示");
		Phone.waitUntil("full screen", () -> AppConfig.fullScreen);
		Phone.setting("退出全屏");
		Phone.waitUntil("not full screen", () -> !AppConfig.fullScreen);

		int logins = server.logins.size();
		// With a 200 ms push interval, the first row would change within the one-second sleep
		// below if real-time data were still on. The interval goes back to 15000 afterwards.
		server.realtimeMillis = 200;
		Phone.setting("重新连接");
		Phone.waitUntil("a new login", () -> server.logins.size() > logins);
		Phone.home();
		Phone.choose("行情报价", 0);
		Phone.open("沪深A股", '1');
		Phone.waitUntil("the rows", () -> HexinMidlet.GetMidlet().m_pFile.cellText.length > 0);
		String latest = HexinMidlet.GetMidlet().m_pFile.cellText[0][2];
		Thread.sleep(1000);
		assertEquals("real time stays off for the passport", latest, HexinMidlet.GetMidlet().m_pFile.cellText[0][2]);
		server.realtimeMillis = 15000;

		Phone.setting("服务器选择");
		Phone.waitUntil("the server list", () -> Phone.current() instanceof Form);
		ChoiceGroup servers = (ChoiceGroup) ((Form) Phone.current()).get(0);
		// The list holds two servers, and index 1 is the second address. Choosing it must bring a
		// fresh login and set NetworkConnection.port to 9538.
		assertEquals(2, servers.size());
		assertEquals("127.0.0.1:9538", servers.getString(1));
		servers.setSelectedIndex(1, true);
		int before = server.logins.size();
		Phone.command("确定");
		Phone.waitUntil("a login on the second server", () -> server.logins.size() > before);
		assertEquals("9538", NetworkConnection.port);

		Phone.setting("网络设置");
		Phone.waitUntil("the network form", () -> Phone.current() instanceof Form);
		((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(1, true);
		int beforeHttp = server.logins.size();
		Phone.command("确定");
		Phone.waitUntil("a login over HTTP", () -> server.logins.size() > beforeHttp);
		// Choosing index 1 in the network form leads to a new login and blockSocket 2.
		assertEquals(2, AppConfig.blockSocket);

		// restart returns a status line, and its tail shows that the two switches turned off above
		// were stored.
		String again = Phone.restart(home, Phone.JAD);
		assertTrue(again, again.endsWith("realData=false saveAccount=false"));

		// Confirming 恢复缺省 ends on the splash in its exit state, so a restart is needed to read the
		// wiped store, where both switches are on again.
		Phone.setting("恢复缺省");
		Phone.waitUntil("the question", () -> Phone.current() instanceof Form);
		Phone.command("确定");
		Phone.waitUntil("the exit splash", () -> Phone.current() instanceof StartupCanvas
				&& ((StartupCanvas) Phone.current()).exitRequested);
		String wiped = Phone.restart(home, Phone.JAD);
		assertTrue(wiped, wiped.endsWith("realData=true saveAccount=true"));
	}
}
