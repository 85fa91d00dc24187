package cn.zenrevik.sing.tv.widget.border.bridge;

import android.view.View;

/**
 * The bridge of the grids: it can also set one view's scale alone, e.g. back to 1 when focus
 * leaves the grid.
 */
public class RecyclerViewBridge extends OpenEffectBridge {
    public void setFocusView(View view, float scale) {
        if (view != null) {
            scaleView(view, scale);
        }
    }
}
