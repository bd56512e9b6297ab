package stub;

import java.util.ArrayList;
import java.util.List;

/** A 'cv' table as StockDataFile reads it: header, columns, trailer fields, rows of little-endian cells. */
final class Curve {
	/** Column ids (code & 0x8fff) and the slots StockDataFile puts them in. */
	static final int DATE = 0x2001, OPEN = 0x1007, HIGH = 0x1008, LOW = 0x1009, CLOSE = 0x100a, VOLUME = 0x100d,
			LEAD = 0x1028, STRENGTH = 0x1029, AMOUNT = 0x1013;

	final List<Integer> columns = new ArrayList<>();
	final List<long[]> rows = new ArrayList<>();
	final Wire.Out trailer = new Wire.Out();
	int fields, startRow;

	Curve(int... columns) {
		for (int c : columns) {
			this.columns.add(c);
		}
	}

	/** One row: a value per column, prices in 1/1000 (sent packed with 3 places), dates and times as they are. */
	Curve row(long... values) {
		rows.add(values);
		return this;
	}

	Curve text(int id, String s) {
		fields++;
		trailer.u16(id).str(s);
		return this;
	}

	Curve integer(int id, int v) {
		fields++;
		trailer.u16(0x2000 | id).u32(v);
		return this;
	}

	Curve price(int id, long milli) {
		fields++;
		trailer.u16(0x1000 | id).u32(Wire.packed(milli, 3));
		return this;
	}

	/** The trading sessions (id 0x8002) in seconds of the day, start/end pairs. */
	Curve sessions(int... seconds) {
		fields++;
		trailer.u16(0x6000 | 0x0002 | 0x8000).u16(seconds.length);
		for (int s : seconds) {
			trailer.u32(s);
		}
		return this;
	}

	/** A block field (0x7000): blockType 1 is the ex-rights tables, 4/5 the info-mine dates. */
	Curve block(int blockType, byte[] body) {
		fields++;
		trailer.u16(0x7000).u16(1).u16(blockType).u16(0).raw(body);
		return this;
	}

	byte[] toBytes() {
		Wire.Out tail = new Wire.Out().u16(fields).raw(trailer.toBytes());
		int dataOffset = 24 + 4 * columns.size() + tail.size();
		Wire.Out o = new Wire.Out().raw(new byte[] { 'c', 'v', '1', '.', '0', 0 });
		o.u32(rows.size()).u32(0).u32(startRow).u16(dataOffset).u16(4 * columns.size()).u16(columns.size());
		for (int c : columns) {
			o.u16(c).u8(4).u8(0);
		}
		o.raw(tail.toBytes());
		for (long[] r : rows) {
			for (int c = 0; c < columns.size(); c++) {
				int id = columns.get(c);
				o.u32((id & 0x7000) == 0x1000 ? Wire.packed(r[c], id == VOLUME ? 0 : 3) : (int) r[c]);
			}
		}
		return o.toBytes();
	}
}
