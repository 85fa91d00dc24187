package cn.zenrevik.sing.utils.cipher;

/**
 * The Base64 of the play-URL service, the same as that of utils.crypto.
 */
public class Base64Util extends cn.zenrevik.sing.utils.crypto.Base64Util {
}
