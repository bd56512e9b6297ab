package stub;

import java.util.ArrayList;
import java.util.List;

/** A 'tb' table as TableDecoder and StockDataFile read it: header, columns, trailer, cells with flag bytes. */
final class Sheet {
	static final int TEXT = 0, PACKED = 0x1000, INT = 0x2000;
	/** Colour indexes into BaseUI.colorPalette and unit suffixes of the flag byte. */
	static final int GREEN = 2, YELLOW = 13, RED = 10, WHITE = 15, WAN_SHOU = 0x10, PERCENT = 0x20, YI = 0x30;

	final String title;
	final List<String> headers = new ArrayList<>();
	final List<int[]> columns = new ArrayList<>(); // {code, width}
	final List<Object[]> rows = new ArrayList<>(); // per cell: value, flag
	/** Column headers go after the title unless a page prepends its own column. */
	boolean withHeaders = true;

	Sheet(String title) {
		this.title = title;
	}

	Sheet text(String header, int chars) {
		return column(header, TEXT, chars * 2);
	}

	Sheet number(String header) {
		return column(header, PACKED, 4);
	}

	Sheet integer(String header) {
		return column(header, INT, 4);
	}

	private Sheet column(String header, int type, int width) {
		headers.add(header);
		columns.add(new int[] { type | columns.size() + 1, width });
		return this;
	}

	/** Adds a row: each cell a value (String, or an int as it is sent) and its flag byte. */
	Sheet row(Object... cells) {
		rows.add(cells);
		return this;
	}

	static int colour(long change) {
		return change > 0 ? RED : change < 0 ? GREEN : WHITE;
	}

	/** A price in 1/1000 yuan as a packed decimal with 2 places. */
	static int price(long milli) {
		return Wire.packed(milli / 10, 2);
	}

	byte[] toBytes() {
		Wire.Out trailer = new Wire.Out().str(title);
		if (withHeaders) {
			for (String h : headers) {
				trailer.str(h);
			}
			trailer.u16(0);
		}
		Wire.Out data = new Wire.Out();
		for (Object[] r : rows) {
			for (int c = 0; c < columns.size(); c++) {
				Object v = r[2 * c];
				int[] col = columns.get(c);
				if ((col[0] & 0x7000) == TEXT) {
					String s = (String) v;
					for (int i = 0; i < col[1] / 2; i++) {
						data.u16(i < s.length() ? s.charAt(i) : 0);
					}
				} else {
					data.u32((Integer) v);
				}
				data.u8((Integer) r[2 * c + 1]);
			}
		}
		int dataOffset = 24 + 4 * columns.size() + trailer.size();
		Wire.Out o = new Wire.Out().raw(new byte[] { 't', 'b', '1', '.', '0', 0 });
		o.u32(rows.size()).u32(0).u32(0).u16(dataOffset).u16(0).u16(columns.size());
		for (int[] col : columns) {
			o.u16(col[0]).u8(col[1]).u8(0);
		}
		return o.raw(trailer.toBytes()).raw(data.toBytes()).toBytes();
	}
}
