/*
 * Passes orientation and the reverse-layout flag to LinearLayoutManager and adds no behaviour of
 * its own.
 */
package cn.zenrevik.sing.tv.widget.border.recycle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The row layout of the TV lists.
 */
public class LinearLayoutManagerTV extends LinearLayoutManager {
    public LinearLayoutManagerTV(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
