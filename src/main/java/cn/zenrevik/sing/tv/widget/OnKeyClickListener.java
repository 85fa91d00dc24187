package cn.zenrevik.sing.tv.widget;

import android.view.View;

/**
 * A key of a popup keyboard was chosen: its view, its text and its code.
 */
public interface OnKeyClickListener {
    void onKeyClick(View v, String text, int code);
}
