/*
 * Optionally scrolls the focused item to the list's centre. setSelectedItemAtCentered turns this
 * on, and each later requestChildFocus then smooth-scrolls by the distance between the child's
 * centre and the list's centre.
 */
package cn.zenrevik.sing.tv.widget.border.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView for the remote: optionally keeps the focused item scrolled to its middle.
 */
public class RecyclerViewTV extends RecyclerView {
    private boolean selectedItemCentered;

    public RecyclerViewTV(Context context) {
        super(context);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedItemAtCentered(boolean centered) {
        selectedItemCentered = centered;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The base focus handling runs first; the centring scroll is started after it.
        super.requestChildFocus(child, focused);
        if (selectedItemCentered && child != null) {
            // If a child has left 500 and width 200 in a list 1000 wide, the list scrolls by 600 -
            // 500 = 100. Both axes are passed, and the scroll takes effect only along an axis the
            // layout can scroll.
            smoothScrollBy(child.getLeft() + child.getWidth() / 2 - getWidth() / 2,
                    child.getTop() + child.getHeight() / 2 - getHeight() / 2);
        }
    }
}
