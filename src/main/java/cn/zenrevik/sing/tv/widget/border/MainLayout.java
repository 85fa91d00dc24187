package cn.zenrevik.sing.tv.widget.border;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a screen whose focus the frame follows.
 */
public class MainLayout extends FrameLayout {
    public MainLayout(Context context) {
        super(context);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
