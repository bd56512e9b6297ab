/*
 * Encrypts a short body with RsaPkcs1Padder under a fresh 512-bit JDK public key, then checks the
 * result with the matching private key, both through the JDK's PKCS#1 cipher and by raw
 * exponentiation that exposes the padded block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaPkcs1PadderTest {
	@Test
	public void aPaddedBodyIsDecryptedByTheJdkPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();

		RsaPkcs1Padder padder = new RsaPkcs1Padder();
		padder.init(true, new BigNumber(1, pub.getModulus().toByteArray()),
				new BigNumber(pub.getPublicExponent().toByteArray()));
		byte[] body = "keydown=ok\r\nindex=3".getBytes("UTF-8");
		// The body sits five bytes into a larger buffer, so the offset argument of process is
		// exercised.
		byte[] buffer = new byte[body.length + 5];
		System.arraycopy(body, 0, buffer, 5, body.length);
		byte[] encrypted = padder.process(buffer, 5, body.length);
		assertEquals(64, encrypted.length);

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(body, rsa.doFinal(encrypted));

		// the block itself: 00 02, random non-zero filler, 00, then the body, in 64 bytes
		java.security.interfaces.RSAPrivateKey key = (java.security.interfaces.RSAPrivateKey) pair.getPrivate();
		byte[] block = new java.math.BigInteger(1, encrypted).modPow(key.getPrivateExponent(), key.getModulus())
				.toByteArray();
		// A 512-bit modulus gives 64-byte blocks, and toByteArray drops the leading 00, leaving 63
		// bytes. With the 19-byte body, the filler runs from 1 to 42, the zero sits at 43 and the
		// body fills 44 to 62.
		assertEquals(63, block.length);
		assertEquals(2, block[0]);
		for (int i = 1; i < 63 - body.length - 1; i++) {
			assertTrue(block[i] != 0);
		}
		assertEquals(0, block[63 - body.length - 1]);
		assertArrayEquals(body, java.util.Arrays.copyOfRange(block, 63 - body.length, 63));
		assertFalse("the same body twice gives two blocks", java.util.Arrays.equals(encrypted, padder.process(buffer, 5, body.length)));
	}
}
