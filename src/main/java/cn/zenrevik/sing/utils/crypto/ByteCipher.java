package cn.zenrevik.sing.utils.crypto;

/**
 * The symmetric byte cipher of the request bodies: each byte is XORed with the key, repeated over
 * the input. Encrypting twice with the same key gives the input back.
 */
public class ByteCipher {

	public static byte[] encrypt(byte[] input, int length, byte[] key, int keyLength) {
		byte[] output = new byte[length];
		for (int i = 0; i < length; i++) {
			output[i] = (byte) (input[i] ^ key[i % keyLength]);
		}
		return output;
	}

	public static byte[] decrypt(byte[] input, int length, byte[] key, int keyLength) {
		return encrypt(input, length, key, keyLength);
	}
}
