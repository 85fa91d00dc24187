/*
 * A ListView with the item_selector highlight that listens to its own scrolling and calls a
 * registered callback whenever the last item is visible in a list too long to fit on screen.
 */
package cn.zenrevik.sing.tv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.zenrevik.sing.tv.R;

public class SelectListView extends ListView implements AbsListView.OnScrollListener {
    private MyPullUpListViewCallBack mPullUpListViewCallBack;

    public SelectListView(Context context) {
        this(context, null);
    }

    public SelectListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectListView(Context context, AttributeSet attrs, int defStyle, int resid) {
        super(context, attrs, defStyle, resid);
        init();
    }

    private void init() {
        setSelector(R.drawable.item_selector);
        // The list is its own scroll listener; a later setOnScrollListener call would replace it
        // and stop the bottom callback.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        int lastItemPosition = getLastVisiblePosition();
        // This fires when the last item is visible and the list is longer than the visible count,
        // so 20 items with 8 visible fire once position 19 shows. onScroll runs repeatedly, so the
        // callback can fire many times while the bottom stays visible, and a list that fits
        // entirely never fires it.
        if (totalItemCount > visibleItemCount && lastItemPosition == totalItemCount - 1) {
            if (mPullUpListViewCallBack != null) {
                mPullUpListViewCallBack.scrollBottomState();
            }
        }
    }

    public void setOnBottomPullUp(MyPullUpListViewCallBack callBack) {
        mPullUpListViewCallBack = callBack;
    }

    public interface MyPullUpListViewCallBack {
        void scrollBottomState();
    }
}
