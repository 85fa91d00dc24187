/*
 * A focusable, clickable frame that holds the inflated pinyin layout and switches its icon between
 * the focus and normal images as the frame gains or loses focus.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zenrevik.sing.tv.R;

public class PinyinLayout extends FrameLayout {

    private OnFocusChangeListener mOnFocusChangeListener;

    public PinyinLayout(Context context) {
        this(context, null);
    }

    public PinyinLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinyinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflated without a parent and then added as the frame's only child.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.pinyin_layout,null);
        setClickable(true);
        setFocusable(true);
        final ImageView pinyin = (ImageView) root.findViewById(R.id.pinyin_image);
        // This takes the frame's own focus listener, so callers register through
        // setOnPinyinFocusChangeListener instead; replacing this listener would stop the icon
        // swap. The outside listener is told before the icon changes.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mOnFocusChangeListener != null){
                    mOnFocusChangeListener.onFocusChange(v,hasFocus);
                }
                if(hasFocus){
                    pinyin.setImageResource(R.mipmap.icon_pinyin_focus);
                }else {
                    pinyin.setImageResource(R.mipmap.icon_pinyin_normal);
                }
            }
        });
        addView(root);
    }

    public void setOnPinyinFocusChangeListener(OnFocusChangeListener onFocusChangeListener){
        mOnFocusChangeListener = onFocusChangeListener;
    }
}
