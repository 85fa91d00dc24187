package cn.zenrevik.sing.utils.cipher;

/**
 * Name parts of the play-URL service's host, path and one parameter name.
 */
public class UrlParts {
	public static final String[] parts = {"p", "m", "l", "k", "w", "x", "h", "g", "f", "i"};
}
