/*
 * Shows an animated buffering indicator: each constructor inflates the layout into this
 * LinearLayout and starts the frame animation of its image.
 */
package com.daltenix.client.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenrevik.sing.tv.R;

/**
 * 缓冲识别
 */
public class WaitingProgressBar extends LinearLayout {

    public WaitingProgressBar(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public WaitingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WaitingProgressBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The cast assumes ivWaitingPB holds an AnimationDrawable; any other drawable throws
     * ClassCastException. With a null root, the layout's own root layout parameters are dropped,
     * and addView applies default ones.
     */
    private void initView(Context context) {

        this.addView(View.inflate(context,R.layout.waiting_progress_bar_layout,null));

        ImageView imageView = (ImageView) findViewById(R.id.ivWaitingPB);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();
        animationDrawable.start();
    }

}
