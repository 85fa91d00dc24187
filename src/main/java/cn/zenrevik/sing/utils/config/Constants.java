package cn.zenrevik.sing.utils.config;

/**
 * Preference keys of the start-up screens.
 */
public class Constants {
    /**
     * Set once the welcome page was left through its button.
     */
    public static final String KEY_WELCOME_SHOWN = "WELCOME_SHOWN";
}
