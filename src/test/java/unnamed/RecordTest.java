/*
 * Round-trips an array record through writeTo and DataRecord.read, followed by a plain record,
 * over a stream whose reads return at most 1000 bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The node records as the "resource" store keeps them: written by writeTo, read back by DataRecord.read. */
public class RecordTest {
	@Test
	public void aLongArrayRecordWithoutAKeyReadsBackWholeFromAStreamThatHandsOutPieces() throws Exception {
		ArrayRecord node = (ArrayRecord) DataRecord.create(0x200000);
		node.value = "行情";
		node.data = new byte[40000];
		for (int i = 0; i < node.data.length; i++) {
			node.data[i] = (byte) i;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		node.writeTo(out);
		new DataRecord(0, "next", null, null).writeTo(out);
		// Capping each read at 1000 bytes makes one read return only part of the 40000-byte array,
		// so the reader must keep reading until the array is full.
		InputStream in = new ByteArrayInputStream(out.toByteArray()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1000));
			}
		};

		ArrayRecord back = (ArrayRecord) DataRecord.read(in);
		assertNull(back.key);
		assertEquals("行情", back.value);
		assertArrayEquals(node.data, back.data);
		// The next record reads correctly only if the first one consumed exactly its own bytes.
		assertEquals("next", DataRecord.read(in).key);
	}
}
