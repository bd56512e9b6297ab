package stub;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted branch: the server's half of the product's RSA-512 pair (the client ships the modulus in
 * /pubkey.png at bytes 194..257, exponent 65537), the key folding of HexinMidlet.SetDefDesKey, and two-key
 * triple DES (K1|K2|K1, ECB) through the JDK.
 */
final class Crypto {
	static final BigInteger MODULUS = new BigInteger("940a13f5cd5ca8ed19c0aa621f1314e0054f1fd5737f7c0094efdfcc514612e7"
			+ "7130d329fab3a714bd1cf30e071fd5572c4e258d4ac9b1f3ff0e9f7f12ec8667", 16);
	static final BigInteger PRIVATE = new BigInteger("306546ab60f6b4ae6b7075e5e2471e4ca6ccc20d9ad6a48e0f0b41edc1786f08"
			+ "10dfecd044778d9b5b134394e2197bd464d7ce89acbf2c2fb7b2ffaadd6b869", 16);

	private Crypto() {
	}

	/** PKCS#1 v1.5 decryption of one 64-byte block. */
	static byte[] rsaDecrypt(byte[] block) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(MODULUS, PRIVATE));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, key);
		return rsa.doFinal(block);
	}

	/** The 16-byte key the client folds from the plain request body. */
	static byte[] fold(byte[] plain) {
		byte[] k = new byte[16];
		for (int i = 0; i < plain.length; i++) {
			k[i % 16] ^= plain[i];
		}
		return k;
	}

	/** Encrypts or decrypts the whole 8-byte blocks of data[off, off+len) in place. */
	static void des(byte[] key, byte[] data, int off, int len, boolean encrypt) throws Exception {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
		int whole = len / 8 * 8;
		byte[] out = c.doFinal(data, off, whole);
		System.arraycopy(out, 0, data, off, whole);
	}
}
