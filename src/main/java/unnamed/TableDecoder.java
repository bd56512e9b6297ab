/*
 * Decodes one binary table block into per-cell arrays that are kept between calls. parseSheet
 * checks the magic and version with readHeader, then reads the counts and a descriptor table with
 * one entry per column. ensureCapacity then widens the row range and the storage. "tb" blocks then
 * fill cellText and cellFlags through decodeCells, and "cv" blocks fill the bit-packed cellCodes
 * through decodeCharCells. firstRow and lastRow carry the covered rows from one block to the next,
 * and reset clears them along with the storage.
 */
package unnamed;

import app.HexinMidlet;

public class TableDecoder {

    public byte type;
    public short versionMajor;
    public short versionMinor;
    public int rowCount;
    public int startRow;
    public short dataOffset;
    public short headerFlags;
    public short colCount;
    public char[] columnCodes;
    public int[] columnWidths;
    public int[] columnScales;
    public String[][] cellText;
    public int[][] cellFlags;
    public char[][] cellCodes;
    public int firstRow;
    public int lastRow;
    public byte[] trailerBytes;
    /**
     * lowMasks[n] keeps the n lowest bits of a byte and highMasks[n] keeps bit n and above, for n
     * from 0 to 8.
     */
    private static final byte[] lowMasks = { 0, 1, 3, 7, 15, 31, 63, 127, -1 };
    private static final byte[] highMasks = { -1, -2, -4, -8, -16, -32, -64, -128, 0 };

    public TableDecoder() {
        reset();
    }

    /**
     * Reads two magic bytes, a digit, a '.', and another digit, so it touches buf[pos] through
     * buf[pos + 4]; subtracting 48, the ASCII code of '0', gives each digit's value. "tb1.2" gives
     * type 1 with version 1.2. An unknown magic sets type to 0, while a bad version returns false
     * with type already set.
     */
    public final boolean readHeader(byte[] buf, int pos) {
        if (buf[pos] == 't' && buf[pos + 1] == 'b') {
            type = 1;
        } else if (buf[pos] == 'c' && buf[pos + 1] == 'v') {
            type = 2;
        } else {
            type = 0;
            return false;
        }
        pos += 2;
        versionMajor = (short) (buf[pos++] - 48);
        if (buf[pos++] != '.') {
            return false;
        } else {
            versionMinor = (short) (buf[pos] - 48);
        }
        if (versionMajor < 0 || versionMinor < 0 || versionMajor > 9 || versionMinor > 9) {
            return false;
        }
        return true;
    }

    public synchronized void reset() {
        cellText = null;
        cellFlags = null;
        cellCodes = null;
        lastRow = -2;
        firstRow = -2;
        type = 0;
    }

    /**
     * Merges the incoming rows startRow..startRow + rowCount into the stored range, or replaces
     * the range when the gap is larger than both spans together. From the reset state (-2, -2)
     * with startRow 0 and rowCount 10: endRow 10, gap 12, limit 10 + 0 = 10, so the range becomes
     * 0..10. Storage is sized to endRow rows so that indices up to endRow - 1 fit, and growing
     * copies every old row.
     */
    public void ensureCapacity() {
        int endRow = startRow + rowCount;
        int gap = endRow > firstRow ? endRow - firstRow : firstRow - endRow;
        if (gap > rowCount + lastRow - firstRow) {
            firstRow = startRow;
            lastRow = startRow + rowCount;
        } else {
            firstRow = startRow <= firstRow ? startRow : firstRow;
            lastRow = endRow > lastRow ? endRow : lastRow;
        }
        if (type == 1) {
            if (cellText == null || cellFlags == null) {
                cellText = new String[endRow][colCount];
                cellFlags = new int[endRow][colCount];
                return;
            } else if (cellText.length < endRow) {
                String[][] newText = new String[endRow][colCount];
                int[][] newFlags = new int[endRow][colCount];
                for (int r = 0; r < cellText.length; r++) {
                    for (int c = 0; c < colCount; c++) {
                        newText[r][c] = cellText[r][c];
                        newFlags[r][c] = cellFlags[r][c];
                    }
                }
                cellText = newText;
                cellFlags = newFlags;
                return;
            }
        } else if (type == 2) {
            if (cellCodes == null) {
                cellCodes = new char[endRow][colCount];
                return;
            }
            if (cellCodes.length < endRow) {
                char[][] newCodes = new char[endRow][colCount];
                for (int r = 0; r < cellCodes.length; r++) {
                    for (int c = 0; c < colCount; c++) {
                        newCodes[r][c] = cellCodes[r][c];
                    }
                }
                cellCodes = newCodes;
            }
        }
    }

    /**
     * From the header start: bytes 6-9 hold the row count, 10-13 are skipped, 14-17 the start row,
     * 18-19 the data offset, 20-21 the header flags and 22-23 the column count, then 4 bytes per
     * column (2-byte code, 1-byte width, 1-byte scale). step records how far parsing got, so the
     * error message can name the stage. Exceptions are shown to the user rather than thrown, and 0
     * is returned on every path.
     */
    public synchronized int parseSheet(byte[] buf, int offset) throws Exception {
        int step = 0;
        try {
            int headerOffset = offset;
            step = 1;
            if (!readHeader(buf, offset)) {
                return 0;
            }
            offset += 6;
            step = 2;
            rowCount = PacketStream.readLittleEndian(buf, offset, 4);
            offset += 4;
            offset += 4;
            startRow = PacketStream.readLittleEndian(buf, offset, 4);
            offset += 4;
            dataOffset = (short) PacketStream.readLittleEndian(buf, offset, 2);
            offset += 2;
            headerFlags = (short) PacketStream.readLittleEndian(buf, offset, 2);
            offset += 2;
            colCount = (short) PacketStream.readLittleEndian(buf, offset, 2);
            offset += 2;
            step = 3;
            // For non-"tb" blocks a start row of -1 is replaced by lastRow, so the block is placed
            // right after the rows already held.
            if (startRow == -1 && type != 1) {
                startRow = lastRow;
            }
            columnCodes = new char[colCount];
            columnWidths = new int[colCount];
            columnScales = new int[colCount];
            step = 4;
            for (int c = 0; c < colCount; c++) {
                columnCodes[c] = (char) PacketStream.readLittleEndian(buf, offset, 2);
                offset += 2;
                columnWidths[c] = PacketStream.readLittleEndian(buf, offset, 1);
                offset++;
                columnScales[c] = PacketStream.readLittleEndian(buf, offset, 1);
                offset++;
            }
            step = 5;
            // dataOffset counts from the header start, and any bytes between the column table and
            // the data are kept. With three columns the table ends 36 bytes in, so a dataOffset of
            // 40 keeps 4 bytes.
            int trailerLen = headerOffset + dataOffset - offset;
            if (trailerLen > 0) {
                trailerBytes = new byte[trailerLen];
                System.arraycopy(buf, offset, trailerBytes, 0, trailerLen);
            } else {
                trailerBytes = null;
            }
            step = 6;
            ensureCapacity();
            step = 7;
            if (type == 1) {
                step = 8;
                decodeCells(buf, headerOffset + dataOffset);
            } else if (type == 2) {
                step = 9;
                decodeCharCells(buf, headerOffset + dataOffset);
            }
        } catch (Exception ex) {
            HexinMidlet.GetUI().showMessage(
                    "\u5f02\u5e38" + step,
                    "\u6570\u636e\u5904\u7406\u51fa\u9519,\u8bf7\u9000\u51fa\u7a0b\u5e8f\u91cd\u8bd5\uff01"
                            + ex.toString());
        }
        return 0;
    }

    /**
     * Fills rows 0 to rowCount - 1. A cell's kind comes from columnCodes[c] & 28672. After the
     * value comes one flag byte: its low 4 bits go to cellFlags and its high 4 bits pick a fixed
     * suffix appended to the text.
     */
    public final void decodeCells(byte[] buf, int offset) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                switch (columnCodes[c] & 28672) {
                    // A text cell takes columnWidths[c] bytes, read as half that many chars. The
                    // continue applies to the inner for loop, so text cells skip the suffix step.
                    case 0:
                        cellText[r][c] = PacketStream.readChars(buf, offset, columnWidths[c] / 2);
                        offset += columnWidths[c];
                        if (cellText[r][c] != null) {
                            cellText[r][c] = cellText[r][c].trim();
                        }
                        cellFlags[r][c] = buf[offset++] & 0x0f;
                        continue;
                    case 4096:
                        int scaledValue = PacketStream.readLittleEndian(buf, offset, 4);
                        offset += 4;
                        // Integer.MIN_VALUE becomes "--" and, like text, skips the suffix.
                        if (scaledValue == Integer.MIN_VALUE) {
                            cellText[r][c] = "--";
                            cellFlags[r][c] = buf[offset++] & 0x0f;
                            continue;
                        }
                        sb = FixedPoint.appendFormatted(scaledValue, sb);
                        break;
                    case 8192:
                        int intValue = PacketStream.readLittleEndian(buf, offset, 4);
                        offset += 4;
                        sb.setLength(0);
                        sb.append(intValue);
                        break;
                    case 12288:
                        int shortValue = PacketStream.readLittleEndian(buf, offset, 2);
                        offset += 2;
                        sb.setLength(0);
                        sb.append(shortValue);
                        break;
                    case 16384:
                        break;
                }
                byte flagByte = buf[offset++];
                cellFlags[r][c] = flagByte & 0x0f;
                switch (flagByte & 0xf0) {
                    case 16:
                        sb.append("\u4e07\u624b");
                        break;
                    case 32:
                        sb.append('%');
                        break;
                    case 48:
                        sb.append('\u4ebf');
                        break;
                    case 64:
                        sb.append('\u4e07');
                        break;
                }
                cellText[r][c] = sb.toString();
            }
        }
    }

    // mask with the column's bit width set
    public final int computeMask(int col) {
        // For width 12 the loop adds one full byte, giving 255 and leaving 4; then 255 << 4 =
        // 4080, plus lowMasks[4] = 15, gives 4095.
        int result = 0;
        int width = columnWidths[col];
        while (width >= 8) {
            result <<= 8;
            result += 255;
            width -= 8;
        }
        result <<= width;
        result += (char) lowMasks[width];
        return result;
    }

    // reads width bits starting at bitOffset of buf[pos], least significant bits first
    private static int readBits(byte[] buf, int pos, int bitOffset, int width) {
        int result = 0;
        int shift = 0;
        int bits = width;
        while (bits > 0) {
            int bitsInByte = 8 - bitOffset;
            int bitsToRead = bitsInByte < bits ? bitsInByte : bits;
            // The two masks drop the bits below the start and the bits past the end. The byte &
            // byte result is sign-extended, so keeping bit 7 makes it negative and 256 is added
            // back. Example: byte -64 with bitOffset 6 and two bits to read gives -64, corrected
            // to 192, then shifted right by 6 to 3.
            int maskedValue = buf[pos] & highMasks[bitOffset] & lowMasks[bitOffset + bitsToRead];
            if (maskedValue < 0) {
                maskedValue += 256;
            }
            // Moves the extracted bits from their place in the byte to position shift in the
            // result; after the first byte bitOffset is 0, so later bytes are only shifted left.
            if (bitOffset > shift) {
                result += maskedValue >> bitOffset - shift;
            } else {
                result += maskedValue << shift - bitOffset;
            }
            bits -= bitsToRead;
            shift += bitsToRead;
            pos++;
            bitOffset = 0;
        }
        return result;
    }

    /**
     * Only columns of kind 16384 take input, each reading columnWidths[c] bits from where the
     * previous one stopped. Bits run across cells and rows without byte alignment, and offset
     * advances one byte per 8 bits used. Rows are written at their own indices, from startRow
     * onward.
     */
    private void decodeCharCells(byte[] buf, int offset) {
        int bitOffset = 0;
        for (int r = startRow; r < startRow + rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                switch (columnCodes[c] & 28672) {
                    case 0:
                    case 4096:
                    case 8192:
                    case 12288:
                        break;
                    case 16384:
                        cellCodes[r][c] = (char) readBits(buf, offset, bitOffset, columnWidths[c]);
                        bitOffset += columnWidths[c];
                        while (bitOffset >= 8) {
                            bitOffset -= 8;
                            offset++;
                        }
                        break;
                }
            }
        }
    }
}
