/*
 * An item decoration that gives every item the same fixed offsets on each side, taken from the
 * supplied Rect.
 */
package cn.zenrevik.sing.tv.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewGapDecoration extends RecyclerView.ItemDecoration {
    private Rect mGapRect;
    public RecyclerViewGapDecoration(Rect gapRect){
        mGapRect = gapRect;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero sides are skipped, which leaves that side of outRect as RecyclerView passed it in.
        if(mGapRect.left != 0){
            outRect.left = mGapRect.left;
        }
        if(mGapRect.right != 0){
            outRect.right = mGapRect.right;
        }
        if(mGapRect.top != 0){
            outRect.top = mGapRect.top;
        }
        if(mGapRect.bottom != 0){
            outRect.bottom = mGapRect.bottom;
        }
    }
}
