/*
 * Runs against a file-based server with a fresh home folder. It checks that bundled files and menu
 * icons are fetched, written to the record store, and still known after a restart. It then calls
 * PacketStream and AppConfig directly, to check that a shorter save fully replaces a longer one
 * and that a config record is read past a blank line.
 */
package app;

import static app.Phone.asked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import stub.QuoteServer;
import unnamed.AppConfig;
import unnamed.FileListManager;
import unnamed.FixedPoint;
import unnamed.PacketStream;

/** Icons and file updates are stored as records and kept across a restart. */
public class UpdateTest {
	private static boolean updated() {
		for (Object f : FileListManager.getInstance().files) {
			// True only once every listed file reports version 2; an empty list also counts as
			// updated.
			if (!"2".equals(((FileListManager.FileEntry) f).version)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void iconsAndFilesAreStoredAndKeptAcrossARestart() throws Exception {
		File home = Files.createTempDirectory("hexin-home").toFile();
		System.setProperty("user.home", home.getPath());
		QuoteServer server = Phone.connectOn("file");

		// On first start the app asks for its five bundled files at version 0; after the restart
		// it asks for all of them at version 2.
		Phone.waitUntil("the bundled list asked for", () -> asked(server,
				"RES_FILE=address.txt,help.txt,hand.txt,logoinfo.txt,style.txt,\nVER=0,0,0,0,0,"));
		Phone.waitUntil("the new versions", UpdateTest::updated);
		// help is stored under its own name and reads back byte for byte as the server's help.png.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/run/help.png")), PacketStream.loadFromRecords("help"));

		Phone.choose("资讯中心", 2);
		// Opening 资讯中心 asks for icons 301 to 306, and the wait ends once the last one, 306, is in
		// the store.
		assertTrue(asked(server, "RES_ID=301,302,303,304,305,306,"));
		Phone.waitUntil("the icons stored", () -> {
			try {
				return PacketStream.loadFromRecords("306") != null;
			} catch (Exception e) {
				return false;
			}
		});
		assertNotNull(unnamed.BaseUI.loadImage(301));

		String again = Phone.restart(home, Phone.JAD);
		// The restart's status line shows the stored title colour and that icons are in use.
		assertTrue(again, again.contains(" title=8b0000 icon=true "));
		Phone.waitUntil("the kept versions asked for", () -> asked(server, "style.txt,\nVER=2,2,2,2,2,"));

		byte[] shorter = new byte[AppConfig.maxFileSize];
		java.util.Arrays.fill(shorter, (byte) 1);
		PacketStream.saveToRecords("stale", new byte[2 * shorter.length], 0, 2 * shorter.length);
		// The first save, at twice the maximum size, needs more records than the second, and the
		// read must return only the second save's bytes.
		PacketStream.saveToRecords("stale", shorter, 0, shorter.length);
		assertArrayEquals("a shorter save reads back without the earlier save's tail", shorter,
				PacketStream.loadFromRecords("stale"));

		String config = "\r\nNEEDREALDATA=false\r\n";
		byte[] chars = new byte[config.length() * 2];
		for (int i = 0; i < config.length(); i++) {
			// Each char becomes two little-endian bytes, and xorEvenBytes is applied before
			// saving, which is the form loadConfig reads back.
			PacketStream.writeLittleEndian(config.charAt(i), chars, 2 * i, 2);
		}
		PacketStream.saveToRecords("config", FixedPoint.xorEvenBytes(chars), 0, chars.length);
		AppConfig.loadConfig();
		assertFalse("the setting after an empty line is read", AppConfig.realDataEnabled);
	}
}
