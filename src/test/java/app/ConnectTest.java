/*
 * Runs the MIDlet on a file record store under a fresh temporary user.home, picks the third
 * connection mode on the network form, and expects a guest login that ends at the 示例行情 menu. A
 * second JVM on the same home must skip the form and log in with a passport.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import stub.QuoteServer;

public class ConnectTest {
	@Test
	public void cleanStoreLogsInAndShowsTheServerMenuAndTheNextStartUsesThePassport() throws Exception {
		File home = Files.createTempDirectory("hexin-home").toFile();
		// Points user.home at the temporary directory so the file store starts empty and the
		// restart reuses it.
		System.setProperty("user.home", home.getPath());
		QuoteServer server = QuoteServer.start(9528);
		String[] jad = { "configCount: 1", "config1: gateway=127.0.0.1:9" };
		Phone.startOn("file", jad);
		Phone.waitUntil("the network form", () -> Phone.current() instanceof Form);
		((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(2, true);
		Phone.command("确定");

		Phone.waitUntil("the server's main menu", () -> Phone.current() == HexinMidlet.GetUI()
				&& HexinMidlet.GetUI().menuPanel != null && "示例行情".equals(HexinMidlet.GetUI().menuPanel.title));
		assertTrue(server.logins.get(0).startsWith("new HX-guest-"));

		assertTrue(Phone.restart(home, jad).startsWith("MENU 示例行情 "));
		// The passport is the first login text without its four-character "new " prefix.
		assertEquals("passport " + server.logins.get(0).substring(4), server.logins.get(1));
	}
}
