package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading image of the song platform: the looping waiting animation.
 */
public class LoadingImage extends PlaybackWaitingImageView {
    public LoadingImage(Context context) {
        super(context);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
