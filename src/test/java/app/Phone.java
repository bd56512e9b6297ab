package app;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.BaseUI;

/** Runs app.HexinMidlet in MicroEmulator, in-process and headless, and works its keys and commands. */
final class Phone {
	private Phone() {
	}

	/** Starts the MIDlet on a clean memory store; each line is a JAD property "key: value". */
	static void start(String... jadLines) throws Exception {
		startOn("memory", jadLines);
	}

	/** Starts the MIDlet with the record store "memory" or "file" (under user.home). */
	static void startOn(String rms, String... jadLines) throws Exception {
		// Headless reads the JAD from a file, so the lines go to a temp file deleted at exit.
		File jad = File.createTempFile("hexin", ".jad");
		jad.deleteOnExit();
		try (FileWriter w = new FileWriter(jad)) {
			// The three required MIDlet attributes come before the caller's lines.
			w.write("MIDlet-Name: Hexin\nMIDlet-Version: 1.0\nMIDlet-Vendor: test\n");
			for (String line : jadLines) {
				w.write(line + "\n");
			}
		}
		// The system class loader runs the MIDlet, so tests read the same HexinMidlet statics.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "--impl", "stub.SmsStandIn", "--device",
				"org/microemu/device/large/device.xml", "--propertiesjad", jad.getPath(), "app.HexinMidlet" });
	}

	/** The stored-store restart: a fresh JVM on the same user.home prints what its start shows. */
	static String restart(File home, String... jadLines) throws Exception {
		// A new JVM starts with fresh statics; it runs main below with the same user.home and JAD
		// lines.
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), Phone.class.getName()));
		cmd.addAll(java.util.Arrays.asList(jadLines));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		// Only the last line counts; stderr is merged in, and the printed result comes after any
		// emulator output.
		String[] lines = out.trim().split("\n");
		return lines[lines.length - 1];
	}

	/** The restarted phone: starts on the file store and prints FORM or MENU and the menu's title. */
	public static void main(String[] jadLines) throws Exception {
		startOn("file", jadLines);
		try {
			waitUntil("the first screen", () -> current() instanceof javax.microedition.lcdui.Form
					|| current() == HexinMidlet.GetUI() && HexinMidlet.GetUI().menuPanel != null
							&& HexinMidlet.GetUI().menuPanel.title.trim().length() > 0);
			System.out.println(current() instanceof javax.microedition.lcdui.Form ? "FORM"
					: "MENU " + HexinMidlet.GetUI().menuPanel.title + " title=" + Integer.toHexString(
							unnamed.AppConfig.theme.titleBgColor) + " icon=" + (BaseUI.loadImage(301) != null) + " realData=" + unnamed.AppConfig.realDataEnabled
							+ " saveAccount=" + unnamed.AppConfig.saveAccountEnabled);
		} finally {
			// Ends the child whether or not the wait timed out, even with emulator threads still
			// running.
			System.exit(0);
		}
	}

	/**
	 * Negative codes for non-character keys; digits and '#' are passed as their char values.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACK = -8;

	/** The JAD lines of the tests' runs: socket mode, and no gateway. */
	static final String[] JAD = { "configCount: 2", "config1: blocksocket=0", "config2: gateway=127.0.0.1:9" };

	/** Starts the stand-in server and the phone on a clean memory store in socket mode. */
	static stub.QuoteServer connect() throws Exception {
		return connectOn("memory");
	}

	/** Starts the stand-in server and the phone on this record store in socket mode, up to the main menu. */
	static stub.QuoteServer connectOn(String rms) throws Exception {
		stub.QuoteServer server = stub.QuoteServer.start(9528, 9580, 9538, 9590);
		startOn(rms, JAD);
		waitUntil("the main menu", () -> HexinMidlet.GetUI() != null && current() == HexinMidlet.GetUI()
				&& HexinMidlet.GetUI().menuPanel != null && "示例行情".equals(title()));
		return server;
	}

	/** The title of the list on screen. */
	static String title() {
		return HexinMidlet.GetUI().menuPanel.title;
	}

	/** Presses the keys once no request is pending and waits for the page with this title, its data and its icons. */
	static void open(String expected, int... keys) throws Exception {
		press(keys);
		waitUntil("the page " + expected, () -> expected.equals(title()));
		waitUntil("the icons of " + expected, Phone::iconsLoaded);
		settle();
	}

	/** Whether an icon menu on screen has all its icons: a reply to another request may clear the request flag
	 * while the icons' own reply is still to come. */
	private static boolean iconsLoaded() {
		unnamed.ListCtrl menu = HexinMidlet.GetUI().menuPanel;
		return !menu.iconMode || java.util.Arrays.stream(menu.itemIds).allMatch(id -> BaseUI.loadImage(id) != null);
	}

	/** Presses the keys once the screen has settled, then lets it settle again. */
	static void press(int... keys) throws Exception {
		// Settling first keeps keys from landing on a screen still being built.
		settle();
		for (int k : keys) {
			key(k);
		}
		settle();
	}

	/** Waits until the keys pressed so far are handled, no request is pending and the last reply is taken in and drawn. */
	static void settle() throws Exception {
		handled();
		// Bit 0x8 of flags marks a pending request; receiving() covers the gap after OnReceive
		// clears it.
		waitUntil("no request pending", () -> (HexinMidlet.GetUI().flags & 8) == 0 && !receiving());
		// A second pass lets the repaint of the reply just taken in run.
		handled();
	}

	/** Whether the phone is still taking in a reply: OnReceive clears the request flag before it reads the data. */
	private static boolean receiving() {
		return Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.anyMatch(f -> f.getMethodName().equals("OnReceive"));
	}

	/** Presses the keys and waits until they are handled, whatever they start. */
	static void keys(int... keys) throws Exception {
		for (int k : keys) {
			key(k);
		}
		handled();
	}

	private static void handled() throws InterruptedException {
		java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
		// callSerially runs after the events queued before it, so the latch opens once earlier
		// keys are handled.
		HexinMidlet.GetMidlet().getDisplay().callSerially(handled::countDown);
		// Same twenty-second limit as waitUntil.
		if (!handled.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
			throw new AssertionError("the keys were not handled");
		}
	}

	/** Moves the menu's selection to this row (↑/↓, or ←/→ in an icon grid) and opens it with OK. */
	static void choose(String expected, int row) throws Exception {
		select(row);
		open(expected, FIRE);
	}

	static void select(int row) throws Exception {
		settle();
		boolean icons = HexinMidlet.GetUI().menuPanel.iconMode;
		// One step at a time; gives up after 21 presses, e.g. when the row does not exist.
		for (int i = 0; HexinMidlet.GetUI().menuPanel.selected != row; i++) {
			if (i > 20) {
				throw new AssertionError("the menu does not move to row " + row);
			}
			boolean forward = HexinMidlet.GetUI().menuPanel.selected < row;
			press(icons ? (forward ? RIGHT : LEFT) : (forward ? DOWN : UP));
		}
	}

	/** Opens the row of 系统设置 whose label starts with this text. */
	static void setting(String label) throws Exception {
		home();
		choose("系统设置", 4);
		char[] rows = unnamed.AppConfig.items[HexinMidlet.GetUI().curPage].chars;
		for (int i = 0; i < rows.length; i++) {
			if (unnamed.AppConfig.items[rows[i]].key.startsWith(label)) {
				select(i);
				// keys waits only for the press to be handled, not for any request it starts.
				keys(FIRE);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Back to the page before, as the page stack holds it. */
	static void back() throws Exception {
		settle();
		char page = HexinMidlet.GetUI().curPage;
		key(BACK);
		// Done when curPage changes; a BACK that only closes something on the page times out here.
		waitUntil("a page other than " + (int) page, () -> page != HexinMidlet.GetUI().curPage);
		settle();
	}

	/** Back until the main menu shows (a Back may first close what is open on the page). */
	static void home() throws Exception {
		// At most 12 BACKs; the final wait fails if the main menu still does not show.
		for (int i = 0; i < 12 && !"示例行情".equals(menu()); i++) {
			press(BACK);
		}
		waitUntil("the main menu", () -> "示例行情".equals(menu()));
	}

	/** The title of the menu on screen, or null when the screen shows another state. */
	private static String menu() {
		BaseUI ui = HexinMidlet.GetUI();
		// The main menu only counts in state 0, not waiting for a key, on page 0.
		return ui.state == 0 && !ui.waitingKey && ui.curPage == 0 ? title() : null;
	}

	/** Whether the server saw a request containing this text. */
	static boolean asked(stub.QuoteServer server, String request) {
		// Locked while scanned, since the server's threads add to the list.
		synchronized (server.requests) {
			return server.requests.stream().anyMatch(r -> r.contains(request));
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases a key on whatever is on screen. */
	static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** Taps the screen at this point, then lets it settle. */
	static void tap(int x, int y) throws Exception {
		settle();
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** Drags from one point to another in eight steps, each handled before the next, then lets the screen settle. */
	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		settle();
		display().pointerPressed(x1, y1);
		for (int i = 1; i <= 8; i++) {
			// Integer steps: from 0 to 100 the drags go 12, 25, 37, ... 100.
			display().pointerDragged(x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			handled();
		}
		display().pointerReleased(x2, y2);
		settle();
	}

	/** Chooses the command with this label on the screen shown. */
	static void command(String label) throws Exception {
		Displayable d = current();
		// getCommands is not public, so it is reached by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector<?> commands = (Vector<?>) m.invoke(d);
		for (Object c : commands) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** A field the code keeps private, read as the screen would use it. */
	static Object field(Object owner, String name) {
		Class<?> c = owner.getClass();
		// Climbs superclasses to the one declaring the field; a name no class declares ends in a
		// NullPointerException.
		while (java.util.Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
			c = c.getSuperclass();
		}
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The condition, read while the phone's own threads change what it reads: a state not yet built is not yet. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
