/*
 * An image view that shows the waiting_animation drawable and starts its frames as soon as it is
 * constructed.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.zenrevik.sing.tv.R;

public class PlaybackWaitingImageView extends ImageView {
    public PlaybackWaitingImageView(Context context) {
        this(context, null);
    }

    public PlaybackWaitingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackWaitingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setImageResource(R.drawable.waiting_animation);
        // The cast requires the resource to be an AnimationDrawable; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
}
