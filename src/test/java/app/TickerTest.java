/*
 * Checks the scrolling ticker in two ways: live, from the server's ticker pushes, and directly, by
 * feeding hand-built packets to Scroller.readContent. The text and colours on show are read row by
 * row from the private content object of the Scroller singleton. The second case stops the
 * server's pushes first, so they cannot replace the fed content before it is checked.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.QuoteServer;
import unnamed.BaseUI;
import unnamed.Scroller;

/** The ticker line under the content. */
public class TickerTest {
	private static QuoteServer server;

	@BeforeClass
	public static void connect() throws Exception {
		server = Phone.connect();
	}

	private static String[][] texts() {
		// Rows of item texts now shown; row 0 is the top line.
		return (String[][]) Phone.field(Phone.field(Scroller.getInstance(), "content"), "contents");
	}

	private static int[][] colours() {
		return (int[][]) Phone.field(Phone.field(Scroller.getInstance(), "content"), "colors");
	}

	@Test
	public void showsTheServersItemsInTheirColoursAndFollowsTheirChanges() throws Exception {
		server.tickerMillis = 200;
		server.realtimeMillis = 200;
		Phone.waitUntil("the ticker", () -> texts()[0][0].startsWith("上证指数 "));
		String[] first = texts()[0].clone();
		assertEquals(4, first.length);
		int[] corner = new int[1];
		((javax.microedition.lcdui.Image) Phone.field(Scroller.getInstance(), "logo")).getRGB(corner, 0, 1, 0, 0, 1, 1);
		// The logo's top-left pixel, without alpha, must match the theme's title background.
		assertEquals("the blank logo beside it", unnamed.AppConfig.theme.titleBgColor, corner[0] & 0xFFFFFF);
		for (int i = 0; i < first.length; i++) {
			// Colour rule for each item: green if it contains '-', white if it ends with +0.00%,
			// and red otherwise.
			int colour = first[i].contains("-") ? 0x00FF00 : first[i].endsWith("+0.00%") ? 0xFFFFFF : 0xFF0000;
			assertEquals(first[i], colour, colours()[0][i]);
		}

		Phone.choose("行情报价", 0);
		Phone.open("沪深A股", '1');
		// Opening a table while pushes are fast must change at least one item from the first
		// snapshot.
		Phone.waitUntil("new prices on the ticker", () -> !java.util.Arrays.equals(first, texts()[0]));
	}

	/** A ticker packet: the header, then one or two rows of items (type, colour index, offset, size), then the text. */
	private static byte[] packet(int display, int colour, String... items) {
		ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		// The little-endian header holds a short 0, the data id 7, the display mode, an int 0, the
		// item count and a short 0: 18 bytes in all.
		b.putShort((short) 0).putInt(7).putInt(display).putInt(0).putShort((short) items.length).putShort((short) 0);
		// Each item descriptor takes 10 bytes, so the text starts right after them; with two items
		// it starts at 18 + 20 = 38.
		int at = b.position() + 10 * items.length;
		for (String item : items) {
			// Offsets and sizes count bytes of UTF-16 text at two per char, so "甲 1.00" takes 12
			// bytes.
			b.putShort((short) 1).putInt(colour).putShort((short) at).putShort((short) (item.length() * 2));
			at += item.length() * 2;
		}
		for (String item : items) {
			for (char c : item.toCharArray()) {
				b.putChar(c);
			}
		}
		// Only the bytes written are returned, not the whole 256-byte buffer.
		return java.util.Arrays.copyOf(b.array(), b.position());
	}

	private static void read(byte[] packet) throws Exception {
		Scroller.readContent(new ByteArrayInputStream(packet), 0, packet);
	}

	@Test
	public void layoutReadsOneOrTwoRowsAndRefusesABadColour() throws Exception {
		// Pushes are put off so the server cannot overwrite what is fed in below.
		server.tickerMillis = Integer.MAX_VALUE;
		Phone.settle();

		read(packet(0, 10, "甲 1.00", "乙 2.00"));
		assertArrayEquals(new String[] { "甲 1.00", "乙 2.00" }, texts()[0]);
		// Colour index 10 is looked up in BaseUI.colorPalette, and the packet's 7 becomes
		// tickerDataId.
		assertEquals(BaseUI.colorPalette[10], colours()[0][1]);
		assertEquals(7, Scroller.tickerDataId);

		// Display mode 2 splits the four items into two rows of two and sets Scroller.mode to 2.
		read(packet(2, 2, "上1", "上2", "下1", "下2"));
		assertArrayEquals(new String[] { "上1", "上2" }, texts()[0]);
		assertArrayEquals(new String[] { "下1", "下2" }, texts()[1]);
		assertEquals(2, Scroller.mode);

		Object shown = Phone.field(Scroller.getInstance(), "content");
		// An index equal to the palette's length makes readContent throw IOException, and the
		// content shown before stays the same object.
		assertThrows(IOException.class, () -> read(packet(0, BaseUI.colorPalette.length, "丙")));
		assertSame(shown, Phone.field(Scroller.getInstance(), "content"));
	}
}
