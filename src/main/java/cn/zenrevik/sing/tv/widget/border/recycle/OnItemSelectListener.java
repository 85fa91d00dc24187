package cn.zenrevik.sing.tv.widget.border.recycle;

import android.view.View;

/**
 * An item of a TV grid gained or lost focus.
 */
public interface OnItemSelectListener {
    void onItemSelect(View view, int position, boolean hasFocus);
}
