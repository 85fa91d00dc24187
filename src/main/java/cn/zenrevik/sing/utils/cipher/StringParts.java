package cn.zenrevik.sing.utils.cipher;

/**
 * Name parts of the play-URL service, looked up by index.
 */
public class StringParts {
	private static final String[] parts = {
			"q", "w", "r", "t", "z", "u", "s", "g", "h", "j", "c", "f", "k", "v",
			"e", "b", "n", "x", "o", "a", "d", "y", "n"};

	public static String get(int index) {
		return parts[index];
	}
}
