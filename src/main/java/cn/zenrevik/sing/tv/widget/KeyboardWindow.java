package cn.zenrevik.sing.tv.widget;

/**
 * Base of the popup keyboards: holds the key listener and whether the keyboard belongs to the mini
 * window.
 */
public abstract class KeyboardWindow {
    protected OnKeyClickListener mOnKeyClickListener;
    protected boolean isWindow;

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        mOnKeyClickListener = listener;
    }

    public void setWindow(boolean window) {
        isWindow = window;
    }

    public abstract void dismiss();
}
