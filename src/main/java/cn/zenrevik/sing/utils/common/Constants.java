package cn.zenrevik.sing.utils.common;

/**
 * Values shared by the screens.
 */
public class Constants {
    /**
     * The same preference key the welcome page writes.
     */
    public static String welcomeShownKey = cn.zenrevik.sing.utils.config.Constants.KEY_WELCOME_SHOWN;

    /**
     * Built from KeyChars at start-up.
     */
    public static String keyString;
}
