/*
 * Starts the app with a primary gateway that has no server behind it in this test, and waits until
 * the splash gives up and offers the backup server. It then starts a QuoteServer on 9538 and
 * confirms with FIRE. The main menu must come from that server, after exactly one login.
 */
package app;

import static app.Phone.FIRE;
import static org.junit.Assert.assertEquals;



import org.junit.Test;

import stub.QuoteServer;
import unnamed.NetworkConnection;
import unnamed.StartupCanvas;

/** The splash's retries and the backup server. */
public class SplashTest {
	@Test
	public void retriesThenOffersAndUsesTheBackupServer() throws Exception {
		Phone.start("configCount: 2", "config1: blocksocket=0", "config2: gateway=127.0.0.1:9");
		Phone.waitUntil("the splash", () -> Phone.current() instanceof StartupCanvas);
		StartupCanvas splash = (StartupCanvas) Phone.current();
		Phone.waitUntil("the offer of the backup server", () -> splash.useBackupServer);
		Phone.waitUntil("its text", () -> StartupCanvas.statusText.startsWith("连接失败"));
		// The backup server starts only after the failure, so the earlier attempts could not have
		// reached it.
		QuoteServer backup = QuoteServer.start(9538, 9590);
		Phone.keys(FIRE);
		Phone.waitUntil("the main menu from the backup server", () -> Phone.current() == HexinMidlet.GetUI()
				&& HexinMidlet.GetUI().menuPanel != null && "示例行情".equals(Phone.title()));
		assertEquals("9538", NetworkConnection.port);
		assertEquals(1, backup.logins.size());
	}
}
