/*
 * Opens the startup canvas's menu while its connection hangs, then checks the info page, the
 * version text and the update form. A local ServerSocket on 9528 accepts the connection but never
 * answers, which keeps the splash in its connecting state. Private fields are read through
 * reflection.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.SOFT_LEFT;
import static app.Phone.SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.StartupCanvas;

/** The splash's menu while it connects. */
public class SplashMenuTest {
	/**
	 * Walks up the superclasses until one declares the name. If no class declares it, the walk
	 * passes Object and ends in a NullPointerException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** The text of the splash's info page. */
	private static String info(StartupCanvas splash) throws Exception {
		return field(field(splash, "infoPage"), "textBuffer").toString();
	}

	@Test
	public void menuWhileConnecting() throws Exception {
		try (ServerSocket silent = new ServerSocket(9528, 1, InetAddress.getByName("127.0.0.1"))) {
			Phone.start("configCount: 2", "config1: blocksocket=0", "config2: gateway=127.0.0.1:9");
			// Blocks until the app connects, so the splash is on screen before any keys are sent.
			silent.accept();
			StartupCanvas splash = (StartupCanvas) Phone.current();
			Phone.keys(SOFT_LEFT, FIRE);
			assertTrue((Boolean) field(splash, "infoOpen"));
			assertTrue(info(splash).contains("手机炒股专业版"));
			// Closes the info page, reopens the menu, moves six rows down and opens that item;
			// after '#' its page shows an AppletVersion= line.
			Phone.keys(SOFT_RIGHT, SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, '#');
			assertTrue(info(splash).contains("AppletVersion="));
			Phone.keys(SOFT_RIGHT, SOFT_LEFT);
			// Moves up until item 1 is selected; FIRE then opens the 软件升级 form, and 下次 returns to
			// the same splash object.
			while (splash.menu.selected != 1) {
				Phone.keys(Phone.UP);
			}
			Phone.keys(FIRE);
			Phone.waitUntil("the update form", () -> Phone.current() instanceof Form);
			assertEquals("软件升级", Phone.current().getTitle());
			Phone.command("下次");
			Phone.waitUntil("the splash again", () -> Phone.current() == splash);
		}
	}
}
