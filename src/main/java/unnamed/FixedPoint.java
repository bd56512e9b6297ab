/*
 * Converts a packed int decimal, whose mantissa and power-of-ten exponent each carry their own
 * sign bit, into a fixed-point long (scaleToLong) or into text (appendFormatted), and renders a
 * fixed-point long with rounding (formatDecimal). It also splits lines from CRLF text or two-byte
 * character arrays, pulls text between simple tags, and draws tapered triangles, two-colour
 * gradients and a scrollbar on an LCDUI Graphics. The only shared data is POWERS_OF_TEN, which
 * every scaling routine indexes, so any computed exponent must fall in 0..15.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Helpers for a packed decimal number format plus assorted text and drawing utilities.
 * Packed layout: bit 31 = exponent sign, bits 28-30 = exponent, bit 27 = mantissa sign,
 * bits 0-26 = mantissa magnitude.
 */
public final class FixedPoint {
    /**
     * Entry i is 10 to the power i, for i from 0 to 15; an index outside that range throws.
     */
    public static final long[] POWERS_OF_TEN = {
        1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L,
        100000000L, 1000000000L, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L
    };

    private static boolean isNegative(int v) {
        return (v & Integer.MIN_VALUE) != 0;
    }

    private static boolean isMantissaNegative(int v) {
        return (v & 134217728) != 0;
    }

    /**
     * The mask clears bit 31 before the shift, so the result is always 0..7.
     */
    private static int getExponent(int v) {
        return (v & 1879048192) >> 28;
    }

    private static int getMantissa(int v) {
        return v & 134217727;
    }

    /**
     * Returns the value times 10^targetScale, truncated toward zero. Example: a negative exponent
     * of 2 with mantissa 1234 (12.34) and targetScale 3 gives exp 1, so 12340.
     */
    public static long scaleToLong(int v, int targetScale) {
        long mantissa = (v & 134217728) == 0 ? v & 134217727 : -(v & 134217727);
        int exp;
        long result;
        if ((v & Integer.MIN_VALUE) == 0) {
            exp = ((v & 1879048192) >> 28) + targetScale;
        } else {
            exp = targetScale - ((v & 1879048192) >> 28);
        }
        // An exp of zero takes the division branch and divides by 1.
        if (exp > 0) {
            result = mantissa * POWERS_OF_TEN[exp];
        } else {
            result = mantissa / POWERS_OF_TEN[-exp];
        }
        return result;
    }

    /**
     * Clears and reuses the given buffer, or creates one if it is null, and returns it.
     */
    public static StringBuffer appendFormatted(int v, StringBuffer sb) {
        if (sb == null) {
            sb = new StringBuffer();
        }
        sb.setLength(0);
        // Only bit 31 is set here (negative exponent, zero mantissa), and the result is an empty
        // buffer.
        if (v == Integer.MIN_VALUE) {
            return sb;
        }
        int exp = getExponent(v);
        int mantissa = getMantissa(v);
        if (isNegative(v)) {
            if (isMantissaNegative(v)) {
                sb.append('-');
            }
            // Pads with a leading zero for each power of ten from 10^exp down that exceeds the
            // mantissa. Example: exponent 2, mantissa 5 appends "00", then "50", then the shift
            // loop gives "0.05"; mantissa 1234 appends "12340", which becomes "12.34".
            for (int i = exp; i >= 0 && POWERS_OF_TEN[i] > mantissa; i--) {
                sb.append('0');
            }
            // Append with an extra trailing digit, then shift digits right to make room for the point
            sb.append(mantissa * 10);
            int pos = sb.length() - 1;
            for (; exp > 0; exp--) {
                sb.setCharAt(pos, sb.charAt(pos - 1));
                pos--;
            }
            sb.setCharAt(pos, '.');
        } else {
            // A positive exponent is written as the signed mantissa followed by exp zeros, with no
            // decimal point.
            sb.append(isMantissaNegative(v) ? -mantissa : mantissa);
            for (int i = 0; i < exp; i++) {
                sb.append('0');
            }
        }

        return sb;
    }

    /**
     * v holds sourceDigits decimal places; the result shows targetDigits places, rounded half away
     * from zero. Example: v 12345, source 3, target 1 splits into 12 and 345, adds 50 to get 395,
     * and returns "12.3".
     */
    public static String formatDecimal(long v, int sourceDigits, int targetDigits) {
        String result = "";
        long integerPart = v / POWERS_OF_TEN[sourceDigits];
        long fractionPart = v % POWERS_OF_TEN[sourceDigits];
        // Rounding is done on the magnitude, so both parts are negated and the sign is written
        // once.
        if (integerPart < 0L || fractionPart < 0L) {
            integerPart = 0L - integerPart;
            fractionPart = 0L - fractionPart;
            result = result + "-";
        }

        // Round half up at the last kept digit
        if (sourceDigits > targetDigits) {
            fractionPart += 5L * POWERS_OF_TEN[sourceDigits - targetDigits - 1];
        }

        // Carries a fraction that rounded up to a whole unit. Example: -1995 with source 3, target
        // 2 becomes 1 and 995, plus 5 gives 1000, so "-2.00".
        if (fractionPart >= POWERS_OF_TEN[sourceDigits]) {
            integerPart++;
            fractionPart -= POWERS_OF_TEN[sourceDigits];
        }

        result = result + String.valueOf(integerPart);
        // With zero target digits no point is written and padDigits returns an empty string.
        if (targetDigits != 0) {
            result = result + ".";
        }

        result = result + padDigits(fractionPart, sourceDigits, targetDigits);
        return result;
    }

    /**
     * Left-pads v with zeros to s digits, right-pads with zeros to t characters, then keeps the
     * first t characters.
     */
    private static String padDigits(long v, int s, int t) {
        StringBuffer sb = new StringBuffer();
        StringBuffer digitStr = new StringBuffer();
        digitStr.append(v);

        // The bound stays fixed because digitStr is not changed inside the loop.
        for (int i = 0; i < s - digitStr.length(); i++) {
            sb.append("0");
        }

        sb.append(v);

        while (sb.length() < t) {
            sb.append("0");
        }

        return sb.toString().substring(0, t);
    }

    /**
     * Copies text from fromIndex up to the next CRLF and returns the index just past it.
     */
    public static final int readLineFromString(StringBuffer sb, String text, int fromIndex, int endIndex) {
        sb.setLength(0);
        int toIndex = text.indexOf("\r\n", fromIndex);
        if (toIndex >= fromIndex) {
            sb.append(text.substring(fromIndex, toIndex));
        } else {
            // With no CRLF, the line runs to endIndex and the returned index is endIndex plus 2,
            // as if a CRLF had followed.
            sb.append(text.substring(fromIndex, endIndex));
            toIndex = endIndex;
        }

        return toIndex + 2;
    }

    /**
     * Decodes two-byte characters from index until LF, CRLF or endIndex and returns the index
     * after the terminator or at the end.
     */
    public static final int readLineFromBytes(StringBuffer sb, byte[] bytes, int index, int endIndex) {
        sb.setLength(0);

        // Characters are stored as two-byte values
        while (index < endIndex) {
            char c = (char) PacketStream.readLittleEndian(bytes, index, 2);
            index += 2;
            switch (c) {
                case '\n':
                    return index;
                // A CR not followed by LF is kept, together with the character read after it.
                case '\r':
                    char c1 = (char) PacketStream.readLittleEndian(bytes, index, 2);
                    index += 2;
                    if (c1 == '\n') {
                        return index;
                    }
                    sb.append('\r');
                    sb.append(c1);
                    break;
                default:
                    sb.append(c);
            }
        }

        return index;
    }

    /**
     * Draws a filled triangle with its tip at (x, y) spanning len columns, each column reaching
     * one pixel further above and below the centre line than the previous one.
     */
    public static final void drawTaperedBar(Graphics g, boolean rightward, int x, int y, int len) {
        int nes;
        if (rightward) {
            for (int i = x; i < x + len; i++) {
                nes = 2 * (i - x) + 1;
                g.drawLine(i, y - nes / 2, i, y + nes / 2);
            }
        } else {
            // Here i - x is zero or negative, and 2d - 1 divided by 2 truncates to d, so the
            // column spans the same height as in the rightward branch.
            for (int i = x; i > x - len; i--) {
                nes = 2 * (i - x) - 1;
                g.drawLine(i, y - nes / 2, i, y + nes / 2);
            }
        }
    }

    /**
     * Same triangle as drawTaperedBar with rows and columns swapped.
     */
    public static final void drawTaperedBarRotated(Graphics g, boolean upward, int x, int y, int len) {
        int nes;
        if (upward) {
            for (int i = y; i < y + len; i++) {
                nes = 2 * (i - y) + 1;
                g.drawLine(x - nes / 2, i, x + nes / 2, i);
            }
        } else {
            for (int i = y; i > y - len; i--) {
                nes = 2 * (i - y) - 1;
                g.drawLine(x - nes / 2, i, x + nes / 2, i);
            }
        }
    }

    /**
     * Draws a vertical scrollbar of width AppConfig.marginSize along the right edge, with a thumb
     * sized to the visible share of totalHeight.
     */
    public static void drawSlider(Graphics g, int x, int y, int width, int height, int position, int totalHeight) {
        int barSize = AppConfig.marginSize;
        int barX = x + width - barSize;
        drawTrackFill(g, barX, y, barSize, height);

        g.setColor(AppConfig.theme.scrollerBorderColor);
        g.drawLine(barX, y, barX, y + height);
        // The scroll range is also a divisor below, so totalHeight must exceed height.
        int baseOffset = totalHeight - height;
        // Thumb length is proportional to the visible fraction, but at least twice the bar width
        int nesLen = (height * (100 * height / totalHeight) + 50) / 100;
        nesLen = Math.max(nesLen, 2 * barSize);
        int nesIdx = nesLen / 2;
        // The thumb top moves from y at position 0 to near y + height - nesLen at the full range.
        // Example: height 100, totalHeight 400, bar width 4 give a 25-pixel thumb and nesIdx 12;
        // position 150 of 300 puts the top at y + 38.
        drawTrackFillRotated(g, barX, y + nesIdx + (100 * position / baseOffset * (height - 2 * nesIdx) + 50) / 100 - nesIdx, barSize, nesLen);
    }

    private static void drawTrackFill(Graphics g, int x, int y, int width, int height) {
        drawGradient(g, x, y, width, height, false, AppConfig.theme.scrollerBgPrimary, AppConfig.theme.scrollerBgSecondary, 80);
    }

    private static void drawTrackFillRotated(Graphics g, int x, int y, int width, int height) {
        drawGradient(g, x, y, width, height, false, AppConfig.theme.scrollerTbPrimary, AppConfig.theme.scrollerTbSecondary, 80);
    }

    /**
     * Blends per line: the colour equals endColor where the position percentage equals threshold
     * and moves toward startColor as the distance from threshold grows.
     */
    public static void drawGradient(Graphics g, int fromX, int fromY, int spanWidth, int spanHeight, boolean vertical, int startColor, int endColor, int threshold) {
        int startRed = (startColor & 16711680) >> 16;
        int startGreen = (startColor & '\uff00') >> 8;
        int startBlue = startColor & 255;
        int endRed = (endColor & 16711680) >> 16;
        int endGreen = (endColor & '\uff00') >> 8;
        int endBlue = endColor & 255;

        int nesLen = vertical ? spanHeight : spanWidth;

        for (int i = 0; i < nesLen; i++) {
            // Example with threshold 80: i at 0% mixes 80% start with 20% end, at 80% gives pure
            // end, and at 99% gives 19% start.
            int t = 100 * i / nesLen;
            int weight = Math.abs(threshold - t);
            int w1 = 100 - weight;
            int currentRed = (startRed * weight + endRed * w1) / 100;
            int currentGreen = (startGreen * weight + endGreen * w1) / 100;
            int currentBlue = (startBlue * weight + endBlue * w1) / 100;
            g.setColor(currentRed, currentGreen, currentBlue);

            if (vertical) {
                g.drawLine(fromX, fromY + i, fromX + spanWidth, fromY + i);
            } else {
                g.drawLine(fromX + i, fromY, fromX + i, fromY + spanHeight);
            }
        }
    }

    /**
     * XORs every even-indexed byte with a fixed value in place and returns the same array;
     * applying it twice restores the input, and null is returned unchanged.
     */
    public static final byte[] xorEvenBytes(byte[] bytes) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i += 2) {
                bytes[i] = (byte) (bytes[i] ^ 36);
            }
        }

        return bytes;
    }

    /**
     * The delimiter must occur at or after fromIndex, or substring throws.
     */
    public static final String substringBefore(String text, int fromIndex, String delimiter) {
        return text.substring(fromIndex, text.indexOf(delimiter, fromIndex));
    }

    /**
     * Returns the text between the first opening tag and the next closing tag, or null when no
     * closing tag follows or the content is empty; nesting is not tracked.
     */
    public static final String extractTag(String text, String tagName) {
        String openTag = "<" + tagName + ">";
        String closeTag = "</" + tagName + ">";
        int fromIndex0 = text.indexOf(openTag) + openTag.length();
        int toIndex = text.indexOf(closeTag, fromIndex0);
        return fromIndex0 >= 0 && toIndex >= 0 && toIndex > fromIndex0 ? text.substring(fromIndex0, toIndex) : null;
    }

    /**
     * Same as extractTag, but searches for the opening tag from position.
     */
    public static final String extractTagFrom(String text, String tagName, int position) {
        String openTag = "<" + tagName + ">";
        String closeTag = "</" + tagName + ">";
        int fromIndex = text.indexOf(openTag, position) + openTag.length();
        int toIndex = text.indexOf(closeTag, fromIndex);
        return fromIndex >= 0 && toIndex >= 0 && toIndex > fromIndex ? text.substring(fromIndex, toIndex) : null;
    }
}
