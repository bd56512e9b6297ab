/*
 * Holds one record of flags, key, value, a char array and two small integers, and writes it to or
 * reads it from a byte stream. The static read takes the 4-byte flags first, lets create choose
 * DataRecord or ArrayRecord from them, then calls readFrom on that instance for the rest. writeTo
 * and the read/readFrom pair must therefore keep the same field order.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public class DataRecord {

    public int flags;
    public String key;
    public String value;
    public char[] chars;
    public int pageCode;
    public int category;

    /**
     * Builds the clone through create so its class matches the flags, and copies chars element by
     * element so the two arrays can change independently; key and value strings are shared.
     */
    public DataRecord copy() {
        DataRecord clone = create(flags);
        clone.key = key;
        clone.value = value;
        clone.pageCode = pageCode;
        clone.category = category;
        if (chars == null) {
            clone.chars = null;
        } else {
            clone.chars = new char[chars.length];
            for (int i = 0; i < chars.length; i++) {
                clone.chars[i] = chars[i];
            }
        }
        return clone;
    }

    public final int maskFlags(int mask) {
        return flags & mask;
    }

    /**
     * True only when every bit of mask is set, so a zero mask always gives true.
     */
    public final boolean hasFlags(int mask) {
        if ((flags & mask) == mask) {
            return true;
        }
        return false;
    }

    public final boolean isType3() {
        if (maskFlags(192937984) == 25165824) {
            return true;
        }
        return false;
    }

    /**
     * The sub-type checks use a larger mask than isType3, so they tell apart records that isType3
     * treats alike.
     */
    public final boolean isType3Sub2() {
        if (maskFlags(193855488) == 25427968) {
            return true;
        }
        return false;
    }

    public final boolean isType3Sub5() {
        if (maskFlags(193855488) == 25821184) {
            return true;
        }
        return false;
    }

    public final boolean isType3Sub1() {
        if (maskFlags(193855488) == 25296896) {
            return true;
        }
        return false;
    }

    public final boolean isType3Sub3() {
        if (maskFlags(193855488) == 25559040) {
            return true;
        }
        return false;
    }

    public final int charCount() {
        if (chars == null) {
            return 0;
        }
        return chars.length;
    }

    /**
     * The switch groups flags by the bits under mask 58720256; some groups also need one more bit
     * before an ArrayRecord is chosen, and any combination that is not matched gets a plain
     * DataRecord.
     */
    public static DataRecord create(int flags) {
        if ((flags & 134217728) == 536870912) {
            return new ArrayRecord(flags);
        }
        switch (flags & 58720256) {
            case 0:
                if ((flags & 2097152) != 0) {
                    return new ArrayRecord(flags);
                }
                break;
            // This case falls through into the next one, so it yields an ArrayRecord whether or
            // not bit 4194304 is set.
            case 8388608:
                if ((flags & 4194304) != 0) {
                    return new ArrayRecord(flags);
                }
                // falls through
            case 41943040:
                return new ArrayRecord(flags);
            case 25165824:
                if ((flags & 65536) == 65536) {
                    return new ArrayRecord(flags);
                }
                break;
            default:
                break;
        }
        return new DataRecord(flags);
    }

    /**
     * Every constructor leaves category at 0 and pageCode at -1 until readFrom or a caller sets
     * them.
     */
    public DataRecord(int flags) {
        init(flags, 0, -1, null, null, null);
    }

    public DataRecord() {
        init(0, 0, -1, null, null, null);
    }

    public DataRecord(int flags, String key, String value, char[] chars) {
        init(flags, 0, -1, key, value, chars);
    }

    private void init(int flags, int category, int pageCode, String key, String value, char[] chars) {
        this.flags = flags;
        this.category = category;
        this.pageCode = pageCode;
        this.key = key;
        this.value = value;
        this.chars = chars;
    }

    /**
     * Writes flags in 4 bytes, pageCode and category in 2 bytes each, key and value as string
     * fields, then a 2-byte char count and 2 bytes per char; a null array is written as count 0.
     * For example, three chars add 2 + 3 × 2 = 8 bytes after the strings.
     */
    public boolean writeTo(OutputStream os) throws Exception {
        PacketStream.writeIntField(os, flags, 4);
        PacketStream.writeIntField(os, pageCode, 2);
        PacketStream.writeIntField(os, category, 2);
        PacketStream.writeStringField(os, key);
        PacketStream.writeStringField(os, value);
        if (chars != null) {
            PacketStream.writeIntField(os, chars.length, 2);
            for (int i = 0; i < chars.length; i++) {
                PacketStream.writeIntField(os, chars[i], 2);
            }
        } else {
            PacketStream.writeIntField(os, 0, 2);
        }
        return true;
    }

    /**
     * Assumes the flags are already consumed, as read does. When the count is 0 the chars field is
     * left as it was, which is null for a newly created record.
     */
    public boolean readFrom(InputStream is) throws Exception {
        pageCode = PacketStream.readIntField(is, 2);
        category = PacketStream.readIntField(is, 2);
        key = PacketStream.readStringField(is);
        value = PacketStream.readStringField(is);
        int count = PacketStream.readIntField(is, 2);
        if (count > 0) {
            chars = new char[count];
            for (int i = 0; i < count; i++) {
                chars[i] = (char) PacketStream.readIntField(is, 2);
            }
        }
        return true;
    }

    public static DataRecord read(InputStream is) throws Exception {
        int flags = PacketStream.readIntField(is, 4);
        DataRecord record = create(flags);
        record.readFrom(is);
        return record;
    }
}
