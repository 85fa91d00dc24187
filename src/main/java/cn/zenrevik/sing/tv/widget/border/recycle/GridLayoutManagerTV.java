package cn.zenrevik.sing.tv.widget.border.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid layout of the TV lists.
 */
public class GridLayoutManagerTV extends GridLayoutManager {
    public GridLayoutManagerTV(Context context, int spanCount) {
        super(context, spanCount);
    }
}
