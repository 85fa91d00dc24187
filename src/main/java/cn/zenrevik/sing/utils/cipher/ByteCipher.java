package cn.zenrevik.sing.utils.cipher;

/**
 * The cipher of the play-URL service: the byte cipher of utils.crypto with this service's key.
 */
public class ByteCipher extends cn.zenrevik.sing.utils.crypto.ByteCipher {
	public static byte[] key = {0x35, 0x1c, 0x6a, 0x47, 0x12, 0x7e, 0x29, 0x58};
	public static int keyLength = key.length;
}
