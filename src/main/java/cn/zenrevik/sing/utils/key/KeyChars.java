package cn.zenrevik.sing.utils.key;

/**
 * The character table the start-up key is picked from (a made-up table).
 */
public class KeyChars {
    public static final char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
}
