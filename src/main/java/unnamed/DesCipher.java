/*
 * Two-key triple DES in ECB mode, working in place on byte arrays. setKey copies up to 16 key
 * bytes into a zero-padded buffer and derives two 16-entry subkey schedules, one from bytes 0-7
 * and one from bytes 8-15. crypt passes each whole 8-byte block through three single-DES runs (K1,
 * K2 in the opposite direction, K1 again). Every bit table holds 1-based positions counted from
 * the most significant bit.
 */
package unnamed;

/**
 * 3DES加解密(两密钥 EDE, ECB), 就地处理, 不足8字节的尾块保持原样
 */
public final class DesCipher {
	private static final byte[] IP = { 58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38,
			30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8, 57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
			61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };
	private static final byte[] FP = { 40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31, 38, 6, 46, 14,
			54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29, 36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59,
			27, 34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25 };
	private static final byte[] E = { 32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16,
			17, 16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1 };
	private static final byte[] P = { 16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32,
			27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };
	private static final byte[] PC1 = { 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35,
			27, 19, 11, 3, 60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45,
			37, 29, 21, 13, 5, 28, 20, 12, 4 };
	private static final byte[] PC2 = { 14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27,
			20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
	private static final byte[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
	private static final String[] S = {
			"E4D12FB83A6C5907" + "0F74E2D1A6CB9538" + "41E8D62BFC973A50" + "FC8249175B3EA06D",
			"F18E6B34972DC05A" + "3D47F28EC01A69B5" + "0E7BA4D158C6932F" + "D8A13F42B67C05E9",
			"A09E63F51DC7B428" + "D709346A285ECBF1" + "D6498F30B12C5AE7" + "1AD069874FE3B52C",
			"7DE3069A1285BC4F" + "D8B56F03472C1AE9" + "A690CB7DF13E5284" + "3F06A1D8945BC72E",
			"2C417AB6853FD0E9" + "EB2C47D150FA3986" + "421BAD78F9C5630E" + "B8C71E2D6F09A453",
			"C1AF92680D34E75B" + "AF427C9561DE0B38" + "9EF528C3704A1DB6" + "432C95FABE17608D",
			"4B2EF08D3C975A61" + "D0B7491AE35C2F86" + "14BDC37EAF680592" + "6BD814A7950FE23C",
			"D2846FB1A93E50C7" + "1FD8A374C56B0E92" + "7B419CE206ADF358" + "21E74A8DFC90356B" };

	/**
	 * 当前密钥, null 表示无密钥
	 */
	public byte[] key;
	/**
	 * Index 0 holds the K1 schedule and index 1 the K2 schedule; both are replaced on each setKey.
	 */
	private long[][] subKeys;

	public DesCipher(byte[] key) {
		setKey(key);
	}

	/**
	 * 设置16字节密钥 K1|K2 (K3=K1)
	 */
	public void setKey(byte[] key) {
		this.key = key;
		byte[] k = new byte[16];
		// Bytes past the sixteenth are ignored, and a shorter key is padded with zero bytes.
		System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
		subKeys = new long[][] { schedule(k, 0), schedule(k, 8) };
	}

	/**
	 * 就地加密或解密 data[off, off+len) 中的整块
	 */
	public void crypt(byte[] data, int off, int len, boolean encrypt) {
		// Only whole blocks are taken: with off 0 and len 20, blocks at 0 and 8 are processed and
		// bytes 16 to 19 stay as they are.
		for (int p = off; p + 8 <= off + len; p += 8) {
			long b = 0;
			// Packed big-endian, so data[p] becomes the top 8 bits of the block.
			for (int i = 0; i < 8; i++)
				b = (b << 8) | (data[p + i] & 0xFF);
			b = block(b, subKeys[0], encrypt);
			// The middle pass always runs opposite to the outer ones, so decryption applies the
			// three passes as the inverse of encryption.
			b = block(b, subKeys[1], !encrypt);
			b = block(b, subKeys[0], encrypt);
			for (int i = 7; i >= 0; i--) {
				data[p + i] = (byte) b;
				b >>>= 8;
			}
		}
	}

	/**
	 * table[i] picks bit table[i] counted from the top of an inBits-wide value; each bit is
	 * appended below the last, so the output is table.length bits wide.
	 */
	private static long permute(long in, byte[] table, int inBits) {
		long out = 0;
		for (int i = 0; i < table.length; i++)
			out = (out << 1) | ((in >>> (inBits - table[i])) & 1);
		return out;
	}

	private static long[] schedule(byte[] k, int off) {
		long raw = 0;
		for (int i = 0; i < 8; i++)
			raw = (raw << 8) | (k[off + i] & 0xFF);
		// PC1 keeps 56 bits, split into two 28-bit halves.
		long cd = permute(raw, PC1, 64);
		long c = cd >>> 28, d = cd & 0xFFFFFFF;
		long[] keys = new long[16];
		for (int r = 0; r < 16; r++) {
			for (int s = 0; s < SHIFTS[r]; s++) {
				// Rotates each 28-bit half left by one, masking off the bit pushed past position
				// 27.
				c = ((c << 1) | (c >>> 27)) & 0xFFFFFFF;
				d = ((d << 1) | (d >>> 27)) & 0xFFFFFFF;
			}
			// PC2 selects the 48-bit round key from the 56 rotated bits.
			keys[r] = permute((c << 28) | d, PC2, 56);
		}
		return keys;
	}

	private static long block(long b, long[] keys, boolean encrypt) {
		b = permute(b, IP, 64);
		long l = b >>> 32, r = b & 0xFFFFFFFFL;
		for (int i = 0; i < 16; i++) {
			// Decryption uses the same round keys in reverse order.
			long x = permute(r, E, 32) ^ keys[encrypt ? i : 15 - i];
			long f = 0;
			for (int s = 0; s < 8; s++) {
				// Takes six-bit groups from the top of the 48-bit value: s=0 reads bits 47 down to
				// 42.
				int six = (int) (x >>> (42 - 6 * s)) & 0x3F;
				// The row comes from the outer two bits and the column from the middle four; e.g.
				// six=0b100001 gives row 3, column 0, so character 48 of that S string.
				int row = ((six & 0x20) >> 4) | (six & 1);
				f = (f << 4) | Character.digit(S[s].charAt(row * 16 + ((six >> 1) & 0xF)), 16);
			}
			long t = l ^ permute(f, P, 32);
			l = r;
			r = t;
		}
		// The halves are swapped back before the final permutation, undoing the swap left by the
		// last round.
		return permute((r << 32) | l, FP, 64);
	}
}
