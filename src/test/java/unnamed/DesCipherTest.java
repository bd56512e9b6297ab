/*
 * Checks DesCipher against the JDK's DESede in ECB with no padding, keyed K1|K2|K1 from the
 * 16-byte key: a five-block round trip in place, and a range whose tail is shorter than a block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class DesCipherTest {
	/**
	 * This is the reference result. The JDK cipher with NoPadding throws on data that is not whole
	 * 8-byte blocks, so callers pass only whole blocks.
	 */
	private static byte[] jdk(int mode, byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	@Test
	public void encryptsAndDecryptsAsTwoKeyTripleDesInPlace() throws Exception {
		Random random = new Random(7);
		byte[] key = new byte[16];
		random.nextBytes(key);
		byte[] plain = new byte[40];
		random.nextBytes(plain);

		byte[] data = plain.clone();
		new DesCipher(key).crypt(data, 0, data.length, true);
		assertArrayEquals(jdk(Cipher.ENCRYPT_MODE, key, plain), data);

		new DesCipher(key).crypt(data, 0, data.length, false);
		assertArrayEquals(plain, data);
	}

	@Test
	public void leavesAPartialLastBlockAndTheBytesOutsideTheRangeAsTheyAre() throws Exception {
		byte[] key = "0123456789abcdef".getBytes("ASCII");
		byte[] plain = new byte[29];
		Arrays.fill(plain, (byte) 0x5A);
		byte[] data = plain.clone();
		// The 21 bytes from offset 3 hold two whole blocks, bytes 3 to 19. The 5 bytes from 19 to
		// 24 are a partial block and stay plain.
		new DesCipher(key).crypt(data, 3, 21, true);

		byte[] block = Arrays.copyOfRange(plain, 3, 19);
		assertArrayEquals(jdk(Cipher.ENCRYPT_MODE, key, block), Arrays.copyOfRange(data, 3, 19));
		assertArrayEquals(Arrays.copyOfRange(plain, 0, 3), Arrays.copyOfRange(data, 0, 3));
		assertArrayEquals(Arrays.copyOfRange(plain, 19, 29), Arrays.copyOfRange(data, 19, 29));
	}
}
