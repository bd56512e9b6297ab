/*
 * Builds chart sheets byte by byte in a shared little-endian buffer and parses them with
 * StockDataFile. It checks the trailer fields, how a later sheet adds rows and columns, and how
 * appendRows merges overlapping data, as well as the packed-decimal helpers in FixedPoint and
 * ListCtrl. le and str append to the same out buffer, so each sheet resets it before it starts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The rules the charts rest on: packed decimals and the 'cv' trailer fields and blocks. */
public class ChartDataTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Appends the low bytes of v, least significant first. out.write keeps only the low 8 bits of
	 * each shifted value, so le(0x1234, 2) adds 0x34 then 0x12.
	 */
	private ChartDataTest le(int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(v >> 8 * i);
		}
		return this;
	}

	/**
	 * A string is a 2-byte char count followed by each char as 2 little-endian bytes.
	 */
	private ChartDataTest str(String s) {
		le(s.length(), 2);
		for (char c : s.toCharArray()) {
			le(c, 2);
		}
		return this;
	}

	@Test
	public void packedDecimals() {
		// 0xA80004D2 differs from 0xA00004D2 in one high bit and reads back negated. At scale 4
		// the magnitude is 123400, which formats as 12.34.
		assertEquals(123400, FixedPoint.scaleToLong(0xA00004D2, 4));
		assertEquals(-123400, FixedPoint.scaleToLong(0xA80004D2, 4));
		assertEquals(5000000, FixedPoint.scaleToLong(0x20000005, 4));
		assertEquals("12.34", FixedPoint.appendFormatted(0xA00004D2, null).toString());
		assertEquals("-12.34", FixedPoint.appendFormatted(0xA80004D2, null).toString());
		assertEquals("12.34", FixedPoint.formatDecimal(123400, 4, 2));
		// parseFixed scales the whole number 12 by 10^2, giving 1200.
		assertEquals("a whole number in a trades row", 1200, ListCtrl.parseFixed("12", 2));
	}

	@Test
	public void trailerFieldsAndBlocks() throws Exception {
		ByteArrayOutputStream trailer = out;
		// The leading 7 matches the seven tagged entries that follow at the top level.
		le(7, 2);
		le(0x0037, 2).str("浦发银行");
		le(0xA001, 2).le(5, 4);
		le(0x1006, 2).le(0xA00004D2, 4);
		// Four times in seconds become minutes in TimeSequence: 34200 / 60 = 570, then 690, 780
		// and 900. The spans 570–690 and 780–900 add up to a TimeCount of 240.
		le(0xE002, 2).le(4, 2).le(34200, 4).le(41400, 4).le(46800, 4).le(54000, 4);
		le(0x7000, 2).le(1, 2).le(1, 2).le(0, 2);
		// Each code's value fills the next row of leftAdjustRows, so 0x11CF's packed value lands
		// in row 2 as 10000 and 0x11C6's in row 4 as 300.
		le(5, 2).le(1, 2).le(0x2001, 2).le(20261001, 4).le(0x11C8, 2).le(0, 4).le(0x11CF, 2).le(0xA0000064, 4)
				.le(0x11C7, 2).le(0, 4).le(0x11C6, 2).le(0xA0000003, 4);
		le(3, 2).le(1, 2).le(0x2001, 2).le(20261001, 4).le(0x1322, 2).le(0, 4).le(0x1323, 2).le(0, 4);
		// The two numbers after this block's 0x2001 code are the ones f.values holds, in order.
		le(0x7000, 2).le(1, 2).le(4, 2).le(0, 2).le(1, 2).le(2, 2).le(0x2001, 2).le(20261130, 4).le(20261020, 4);
		le(0x5000, 2).le(0, 4).le(0, 4);
		byte[] tail = trailer.toByteArray();

		ByteArrayOutputStream sheet = new ByteArrayOutputStream();
		sheet.write(new byte[] { 'c', 'v', '1', '.', '0', 0 });
		out.reset();
		// Same header layout as sheet() below, with one row and one column. 24 + 4 for the column
		// gives 28, and the trailer's length is added to that length field.
		le(1, 4).le(0, 4).le(0, 4).le(28 + tail.length, 2).le(4, 2).le(1, 2).le(0x2001, 2).le(4, 1).le(0, 1);
		sheet.write(out.toByteArray());
		sheet.write(tail);
		out.reset();
		// The one data row follows the trailer and reads back in rows[0][1].
		le(20261209, 4);
		sheet.write(out.toByteArray());

		StockDataFile f = new StockDataFile();
		f.parseSheet(sheet.toByteArray(), 0);
		assertEquals("浦发银行", f.ZName);
		assertEquals(5, f.NL);
		assertEquals(123400, f.prevClose);
		assertArrayEquals(new int[] { 570, 690, 780, 900 }, f.TimeSequence);
		assertEquals(240, f.TimeCount);
		assertEquals(20261001, f.leftAdjustRows[0][0]);
		assertEquals(10000, f.leftAdjustRows[2][0]);
		assertEquals(300, f.leftAdjustRows[4][0]);
		assertArrayEquals(new long[] { 20261130, 20261020 }, f.values);
		assertEquals(20261209, f.rows[0][1]);
	}

	/** A sheet ("cv" or "tb") without a trailer: rows of 4-byte integer columns from startRow on. */
	private byte[] sheet(String type, int startRow, int[] codes, int[]... rows) {
		out.reset();
		out.write(type.charAt(0));
		out.write(type.charAt(1));
		out.write('1');
		out.write('.');
		out.write('0');
		out.write(0);
		// Row count, a zero int, the first row index, a length of 24 plus 4 per column, a 4, and
		// the column count; three columns give a length of 36.
		le(rows.length, 4).le(0, 4).le(startRow, 4).le(24 + 4 * codes.length, 2).le(4, 2).le(codes.length, 2);
		for (int code : codes) {
			// Each column entry is its code, a width byte of 4 and a zero byte.
			le(code, 2).le(4, 1).le(0, 1);
		}
		for (int[] row : rows) {
			for (int v : row) {
				le(v, 4);
			}
		}
		return out.toByteArray();
	}

	@Test
	public void sheetsGrowAndKeepTheirColumns() throws Exception {
		StockDataFile few = new StockDataFile();
		few.parseSheet(sheet("cv", 0, new int[] { 0x200d, 0x2001, 0x2013 }, new int[] { 930, 100, 7 }), 0);
		assertEquals(7, few.rows[0][2]);
		// A second sheet starting at row 1 adds a row. Row 0 keeps its 7, and the value under
		// 0xA53C goes to extraRows rather than rows.
		few.parseSheet(sheet("cv", 1, new int[] { 0x200d, 0x2001, 0xA53C }, new int[] { 931, 101, 5 }), 0);
		assertEquals(7, few.rows[0][2]);
		assertEquals(931, few.rows[1][0]);
		assertEquals(5, few.extraRows[1][0]);

		StockDataFile wide = new StockDataFile();
		wide.parseSheet(sheet("cv", 0, new int[] { 0x200d, 0x2001, 0x2013, 0x2008, 0x2009, 0x200a, 0x200b },
				new int[] { 930, 100, 9, 1, 1, 1, 1 }), 0);
		// Columns are placed by code, not by position: 0x2013's 9 comes third in the sheet but is
		// read from rows[0][5].
		assertEquals("the designated data in its column after a narrow sheet", 9, wide.rows[0][5]);

		byte[] table = sheet("tb", 0, new int[] { 0x2001 });
		// parseSheet returns the number of bytes it consumed, so a 'tb' sheet with no rows and no
		// trailer is consumed to its end.
		assertEquals("a table without a trailer is read", table.length, new StockDataFile().parseSheet(table, 0));
	}

	@Test
	public void appendedRowsAreTheNewerOnesEachInTurn() throws Exception {
		StockDataFile day = new StockDataFile();
		day.parseSheet(sheet("cv", 0, new int[] { 0x200d, 0x2001 }, new int[] { 1, 930 }, new int[] { 2, 931 },
				new int[] { 3, 932 }), 0);
		StockDataFile update = new StockDataFile();
		update.parseSheet(sheet("cv", 0, new int[] { 0x200d, 0x2001 }, new int[] { 2, 931 }, new int[] { 3, 932 },
				new int[] { 4, 933 }, new int[] { 5, 934 }), 0);
		// update repeats keys 2 and 3, so only its rows 4 and 5 are added: appendRows returns 2,
		// and rowCount goes from 3 to 5.
		assertEquals(2, day.appendRows(update));
		assertEquals(5, day.rowCount);
		assertArrayEquals(new long[] { 4, 933 }, day.rows[3]);
		assertArrayEquals(new long[] { 5, 934 }, day.rows[4]);
	}
}
