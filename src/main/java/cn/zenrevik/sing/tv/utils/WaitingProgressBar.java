/*
 * Shows a looping frame animation as a waiting indicator: every constructor inflates a layout
 * holding one image and starts the animation drawable set on that image.
 */
package cn.zenrevik.sing.tv.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenrevik.sing.tv.R;

/** 通过一个图片按顺序的播放形成动态播放效果
 * */
public class WaitingProgressBar extends LinearLayout{

	public WaitingProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public WaitingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public WaitingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The drawable of ivWaitingPB in this layout must be an AnimationDrawable, or the cast
		// below fails; inflating with no parent and then calling addView attaches the image so
		// findViewById can reach it.
		View waitingBar = View.inflate(context, R.layout.waiting_progress_bar_layout, null);
		addView(waitingBar);
		ImageView ivWaitingPB = (ImageView)findViewById(R.id.ivWaitingPB);
		((AnimationDrawable)ivWaitingPB.getDrawable()).start();
	}
	
	
}
