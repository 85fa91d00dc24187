package cn.zenrevik.sing.utils;

import java.security.MessageDigest;

/**
 * The MD5 digest of a text as lower-case hex, e.g. for request tokens.
 */
public class DigestUtil {

	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
