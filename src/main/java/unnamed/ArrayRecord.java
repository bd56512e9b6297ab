/*
 * Adds a byte-array payload to DataRecord. The array is written after the base fields as a 2-byte
 * little-endian length followed by the raw bytes, and a null array is written as length 0.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class ArrayRecord extends DataRecord {
    public byte[] data = null;

    /**
     * Builds on the base copy and gives the clone its own array, so changing one record's bytes
     * does not change the other's.
     */
    public final DataRecord copy() {
        ArrayRecord instance;
        instance = (ArrayRecord) super.copy();
        if (data == null) {
            instance.data = null;
        } else {
            instance.data = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                instance.data[i] = data[i];
            }
        }
        return instance;
    }

    public ArrayRecord(int id) {
        super(id);
    }

    /**
     * The base fields must read successfully first. A length of 0 leaves data untouched, which is
     * null on a freshly built record.
     */
    public final boolean readFrom(InputStream in) throws Exception {
        if (super.readFrom(in)) {
            int len = PacketStream.readIntField(in, 2);
            if (len > 0) {
                data = new byte[len];
                new java.io.DataInputStream(in).readFully(data, 0, len);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true even when the base write reports false, and in that case no length or bytes are
     * written.
     */
    public final boolean writeTo(OutputStream out) throws Exception {
        if (super.writeTo(out)) {
            if (data != null) {
                int len = data.length;
                PacketStream.writeIntField(out, len, 2);
                out.write(data, 0, len);
            } else {
                PacketStream.writeIntField(out, 0, 2);
            }
        }
        return true;
    }
}
