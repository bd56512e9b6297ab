/*
 * Calls the static processRealTitle parser directly, with no running app, and checks the title it
 * returns along with the static fields it sets on the way.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** processRealTitle: the 实时解盘 count and date a page title carries after its first line. */
public class RealTitleTest {
	@Test
	public void countsTheCommentsAndKeepsThePlainTitle() {
		HexinMidlet.hasGrailInfo = false;
		// currentGralItem starts at -1 so that the later 4 can only come from this parse.
		HexinMidlet.currentGralItem = -1;
		assertEquals("沪深A股", HexinMidlet.processRealTitle("沪深A股\r\n解盘\r\ncount=4\r\ntime=20261209\r\n"));
		assertTrue(HexinMidlet.hasGrailInfo);
		assertEquals(4, HexinMidlet.itemCount);
		assertEquals(4, HexinMidlet.currentGralItem);

		HexinMidlet.hasGrailInfo = false;
		assertEquals("自选股", HexinMidlet.processRealTitle("自选股"));
		assertFalse(HexinMidlet.hasGrailInfo);

		// A count that is not a number still returns the plain title, but leaves itemCount at 0.
		assertEquals("沪深A股", HexinMidlet.processRealTitle("沪深A股\r\n解盘\r\ncount=x\r\ntime=20261209\r\n"));
		assertEquals(0, HexinMidlet.itemCount);
	}
}
