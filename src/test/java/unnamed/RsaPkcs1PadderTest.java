package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
		byte[] buffer = new byte[body.length + 5];
		System.arraycopy(body, 0, buffer, 5, body.length);
		byte[] encrypted = padder.process(buffer, 5, body.length);
		assertEquals(64, encrypted.length);

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(body, rsa.doFinal(encrypted));
	}
}
