package cn.zenrevik.sing.tv.widget.border;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A home-page tile: a frame holding the tile's image and text.
 */
public class ReflectItemView extends FrameLayout {
    public ReflectItemView(Context context) {
        super(context);
    }

    public ReflectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
