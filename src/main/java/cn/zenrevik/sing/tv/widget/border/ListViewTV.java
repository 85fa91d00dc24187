package cn.zenrevik.sing.tv.widget.border;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The song list of the song platform. Bringing a row to the front only draws it last: the rows keep
 * their order, which the list's positions rely on.
 */
public class ListViewTV extends ListView {
    private View frontChild;

    public ListViewTV(Context context) {
        this(context, null);
    }

    public ListViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void bringChildToFront(View child) {
        frontChild = child;
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int front = indexOfChild(frontChild);
        if (front < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return front;
        }
        return i < front ? i : i + 1;
    }
}
