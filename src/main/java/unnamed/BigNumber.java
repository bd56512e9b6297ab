/*
 * Non-negative multi-word integer kept as little-endian 32-bit words, offering only modular
 * exponentiation and byte export. modPow runs left-to-right square-and-multiply; each schoolbook
 * product is reduced by mod, a bitwise shift-and-subtract remainder against the modulus's own
 * words.
 */
package unnamed;

/**
 * 非负大整数, 供RSA公钥运算(CLDC无BigInteger)
 */
public final class BigNumber {
	/**
	 * 数值, 低位字在前, 每字32位
	 */
	private int[] mag;

	public BigNumber(int signum, byte[] magnitude) {
		// Words round up, e.g. 5 bytes need 2 words; byte i lands at bit (length-1-i)*8, so the
		// last byte is the lowest.
		mag = new int[(magnitude.length + 3) / 4];
		for (int i = 0; i < magnitude.length; i++) {
			int bit = (magnitude.length - 1 - i) * 8;
			mag[bit / 32] |= (magnitude[i] & 0xFF) << (bit % 32);
		}
		if (signum == 0)
			mag = new int[0];
	}

	public BigNumber(byte[] value) {
		this(1, value);
	}

	private BigNumber(int[] mag) {
		this.mag = mag;
	}

	/**
	 * Skips zero words from the top; e.g. top word 0x00010000 at index i gives i*32+17.
	 */
	public int bitLength() {
		for (int i = mag.length - 1; i >= 0; i--) {
			for (int b = 31; mag[i] != 0; b--) {
				if ((mag[i] >>> b) != 0)
					return i * 32 + b + 1;
			}
		}
		return 0;
	}

	private boolean testBit(int n) {
		return (mag[n / 32] >>> (n % 32) & 1) != 0;
	}

	private static int[] multiply(int[] a, int[] b) {
		int[] r = new int[a.length + b.length];
		for (int i = 0; i < a.length; i++) {
			long carry = 0;
			for (int j = 0; j < b.length; j++) {
				long t = (a[i] & 0xFFFFFFFFL) * (b[j] & 0xFFFFFFFFL) + (r[i + j] & 0xFFFFFFFFL) + carry;
				r[i + j] = (int) t;
				carry = t >>> 32;
			}
			// Row i's top word has not been written yet, so the final carry is stored directly.
			r[i + b.length] = (int) carry;
		}
		return r;
	}

	/**
	 * 逐位移入并减去模数求余
	 */
	private int[] mod(int[] a) {
		int n = mag.length;
		// One extra word: a remainder below the modulus doubled by the shift stays below twice the
		// modulus and keeps its top bit.
		int[] r = new int[n + 1];
		for (int bit = new BigNumber(a).bitLength() - 1; bit >= 0; bit--) {
			for (int i = n; i > 0; i--)
				r[i] = (r[i] << 1) | (r[i - 1] >>> 31);
			r[0] = (r[0] << 1) | (a[bit / 32] >>> (bit % 32) & 1);
			// After each shift the remainder is below twice the modulus, so one subtraction is
			// enough to bring it back below it.
			if (compare(r) >= 0) {
				long borrow = 0;
				for (int i = 0; i <= n; i++) {
					long t = (r[i] & 0xFFFFFFFFL) - (i < n ? mag[i] & 0xFFFFFFFFL : 0) - borrow;
					r[i] = (int) t;
					borrow = t < 0 ? 1 : 0;
				}
			}
		}
		return r;
	}

	private int compare(int[] r) {
		for (int i = r.length - 1; i >= 0; i--) {
			long x = r[i] & 0xFFFFFFFFL, y = i < mag.length ? mag[i] & 0xFFFFFFFFL : 0;
			if (x != y)
				return x > y ? 1 : -1;
		}
		return 0;
	}

	public BigNumber modPow(BigNumber exponent, BigNumber m) {
		// Reducing 1 gives 1, or 0 when the modulus is 1.
		int[] result = m.mod(new int[] { 1 });
		int[] base = m.mod(mag);
		// Example: exponent 5 (binary 101) gives base, then base squared, then base^4 times base.
		for (int bit = exponent.bitLength() - 1; bit >= 0; bit--) {
			result = m.mod(multiply(result, result));
			if (exponent.testBit(bit))
				result = m.mod(multiply(result, base));
		}
		return new BigNumber(result);
	}

	/**
	 * 大端字节, 含符号位(同 BigInteger)
	 */
	public byte[] toByteArray() {
		// One byte beyond bitLength/8 keeps a leading zero when the top bit ends a byte: 0xFF
		// gives {0, 0xFF}, and zero gives {0}.
		byte[] out = new byte[bitLength() / 8 + 1];
		for (int i = 0; i < out.length; i++) {
			int bit = (out.length - 1 - i) * 8;
			out[i] = bit / 32 < mag.length ? (byte) (mag[bit / 32] >>> (bit % 32)) : 0;
		}
		return out;
	}
}
