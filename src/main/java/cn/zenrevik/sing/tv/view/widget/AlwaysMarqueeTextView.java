package cn.zenrevik.sing.tv.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A textview that will always be focused, so that the marquee effect will
 * always work once it's set to TruncateAt.MARQUEE
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
						  int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	/**
	 * TextView scrolls a marquee only while it reports focus. Always returning true keeps the
	 * scrolling running without real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
