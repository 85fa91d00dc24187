/*
 * Wraps Android's Base64. Encoding uses NO_WRAP, so there are no line breaks. encrypt first XORs
 * the data with the key's bytes through ByteCipher, then Base64-encodes the result.
 */
package cn.zenrevik.sing.utils.crypto;

import android.util.Base64;

/**
 * Base64 without line breaks, alone or after ByteCipher.
 */
public class Base64Util {

	public static byte[] encode(byte[] data, int length) {
		return Base64.encode(data, 0, length, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static byte[] encrypt(byte[] data, int length, String key) {
		// The key is turned into bytes with the platform's default charset, and its full byte
		// length is used as the key length.
		byte[] keyBytes = key.getBytes();
		byte[] encrypted = ByteCipher.encrypt(data, length, keyBytes, keyBytes.length);
		return encode(encrypted, encrypted.length);
	}
}
