package stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Little-endian fields as the client's PacketStream writes and reads them. */
final class Wire {
	private Wire() {
	}

	/** A growing packet body. */
	static final class Out {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Out u8(int v) {
			bytes.write(v);
			return this;
		}

		Out u16(int v) {
			return u8(v).u8(v >> 8);
		}

		Out u32(int v) {
			return u16(v).u16(v >> 16);
		}

		/** u16 char count + UTF-16LE; null and "" are count 0. */
		Out str(String s) {
			int n = s == null ? 0 : s.length();
			u16(n);
			for (int i = 0; i < n; i++) {
				u16(s.charAt(i));
			}
			return this;
		}

		/** u16 length + bytes. */
		Out bytes16(byte[] b) {
			u16(b.length);
			return raw(b);
		}

		Out raw(byte[] b) {
			bytes.write(b, 0, b.length);
			return this;
		}

		int size() {
			return bytes.size();
		}

		byte[] toBytes() {
			return bytes.toByteArray();
		}
	}

	/** A packet being read. */
	static final class In {
		final byte[] b;
		int p;

		In(byte[] b, int p) {
			this.b = b;
			this.p = p;
		}

		int u8() {
			return b[p++] & 0xFF;
		}

		int u16() {
			return u8() | u8() << 8;
		}

		int u32() {
			return u16() | u16() << 16;
		}

		String str() {
			int n = u16();
			char[] c = new char[n];
			for (int i = 0; i < n; i++) {
				c[i] = (char) u16();
			}
			return new String(c);
		}

		byte[] bytes16() {
			int n = u16();
			byte[] r = java.util.Arrays.copyOfRange(b, p, p + n);
			p += n;
			return r;
		}

		boolean more() {
			return p < b.length;
		}
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Packed decimal as FixedPoint reads it: value = mantissa * 10^-decimals. */
	static int packed(long mantissa, int decimals) {
		int sign = mantissa < 0 ? 0x08000000 : 0;
		long m = Math.abs(mantissa);
		while (m > 0x07FFFFFF) {
			m /= 10;
			decimals--;
		}
		int exp = decimals >= 0 ? 0x80000000 | decimals << 28 : -decimals << 28;
		return exp | sign | (int) m;
	}

	/** "key=value" lines, split on CRLF/LF, keys as sent. */
	static java.util.Map<String, String> fields(String text) {
		java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
		if (text != null) {
			for (String line : text.split("\r?\n|\\|\\|")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
		return m;
	}
}
