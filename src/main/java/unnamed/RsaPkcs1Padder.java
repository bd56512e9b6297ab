/*
 * Performs raw RSA on one block with PKCS#1 v1.5 type 2 padding. init stores the key and the
 * direction and must be called first. process builds the padded 64-byte block, and processBlock
 * raises it to the exponent modulo the modulus through BigNumber, then fixes the result length.
 */
package unnamed;

public final class RsaPkcs1Padder
{
	private BigNumber modulusKey, exponentKey;
	private boolean encrypting;
	private static final java.util.Random random = new java.util.Random();

	public final void init(boolean encrypt, BigNumber modulus, BigNumber exponent)
	{
		modulusKey = modulus;
		exponentKey = exponent;
		encrypting = encrypt;
	}
	private int getInputBlockSize()
	{
		int bitLength = modulusKey.bitLength();
		// When encrypting, the input is one byte shorter than the modulus width. For example, a
		// 512-bit modulus gives 63 bytes in and 64 out, and decrypting swaps the two sizes.
		return encrypting ? (bitLength + 7) / 8 - 1 : (bitLength + 7) / 8;
	}
	private int getOutputBlockSize()
	{
		int bitLength = modulusKey.bitLength();
		return encrypting ? (bitLength + 7) / 8 : (bitLength + 7) / 8 - 1;
	}
	private byte[] processBlock(byte[] data, int offset, int length)
	{
		// At most one byte beyond the input size is accepted, and a block of that full width only
		// if its top bit is clear.
		if(length>getInputBlockSize()+1)
                {
                    return null;
                }
		if((length==getInputBlockSize()+1) && ((data[offset] & 128) != 0))
                {
                    return null;
                }
		byte[] input = null;
		if ((offset == 0) && (length == data.length))
			input = data;
		else
		{
			input = new byte[length];
			System.arraycopy(data, offset, input, 0, length);
		}
		// Sign 1 makes the bytes an unsigned magnitude.
		BigNumber value = new BigNumber(1, input);
		byte[] output = value.modPow(exponentKey, modulusKey).toByteArray();
		if (encrypting)
		{
			// When encrypting, a leading zero byte is dropped if the result is longer than the
			// output size, and a shorter result is left-padded with zeros to exactly that size.
			if ((output[0] == 0) && (output.length > getOutputBlockSize()))
			{
				byte[] trimmed = new byte[output.length - 1];
				System.arraycopy(output, 1, trimmed, 0, trimmed.length);
				return trimmed;
			}
			if (output.length < getOutputBlockSize())
			{
				byte[] padded = new byte[getOutputBlockSize()];
				System.arraycopy(output, 0, padded, padded.length - output.length, output.length);
				return padded;
			}
		}
		else if (output[0] == 0)
		{
			byte[] trimmed = new byte[output.length - 1];
			System.arraycopy(output, 1, trimmed, 0, trimmed.length);
			return trimmed;
		}
		return output;
	}
	/**
	 * Wraps the data in a 64-byte block of the form 00 02 (random non-zero padding) 00 data
	 * and runs the block through RSA.
	 */
	public final byte[] process(byte[] data, int offset, int length)
	{
		// Only the first 64 bytes of the block are filled. Payloads over 53 bytes, which is 64
		// minus 11, are refused.
		byte[] block = new byte[256];
		if (length + 11 > 64)
                {
                    return null;
                }
		int k = 0;
		block[(k++)] = 0;
		block[(k++)] = 2;
		int m;
		// Random bytes from 1 to 255 fill the space from index 2 up to the separator. For length
		// 20 that is 41 bytes at indices 2 to 42, the zero at 43 and the data at 44 to 63.
		for (m = k; m < 64 - length - 1; m++)
			block[m] = (byte)(random.nextInt(255) + 1);
		block[(m++)] = 0;
		System.arraycopy(data, offset, block, m, length);
		// With a 512-bit modulus, 64 bytes is the input size plus one, which processBlock accepts
		// because the leading byte is zero.
		return processBlock(block, 0, 64);
	}
}
