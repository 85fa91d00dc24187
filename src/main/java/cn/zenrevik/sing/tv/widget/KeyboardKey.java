package cn.zenrevik.sing.tv.widget;

/**
 * Letters of the T9 keypad, indexed by digit. Keys 0 and 1 carry no letters.
 */
public class KeyboardKey {
    public static final String[] MULT_KEYS = {
            null, null, "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
}
