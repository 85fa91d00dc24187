/*
 * A focusable, clickable frame holding an icon with a badge that shows the MtvQueue count. Every
 * constructor ends in init, which subscribes to the default EventBus, inflates the layout, styles
 * the badge and sets the click and focus handlers. An EventBus Message whose what is 1001 leads to
 * a posted changeNumber call, which refreshes the badge. The subscription is dropped on detach and
 * taken up again on attach, when the count is also read afresh.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.utils.AppNavigator;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 已点界面的角标提示
 */

public class AlreadyOrderLayout extends FrameLayout {
	private BadgeView mBadgeView;
	private OnFocusChangeListener mOnFocusChangeListener;

	public AlreadyOrderLayout(Context context) {
		this(context, null);
	}

	public AlreadyOrderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlreadyOrderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The isRegistered check prevents a second registration, so when onAttachedToWindow runs
		// first it finds the view registered and skips its own re-read.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		View view = LayoutInflater.from(getContext()).inflate(R.layout.already_order_layout, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.already_text);

		mBadgeView = new BadgeView(getContext(), imageView);
		mBadgeView.setBadgePosition(2);
		mBadgeView.setTextColor(Color.WHITE);
		mBadgeView.setBadgeMargin((int) getContext().getResources().getDimension(R.dimen.dm_5px));
		mBadgeView.setBadgeBackgroundColor(Color.parseColor("#ff8506"));
		mBadgeView.setBadgeRadius((int) getResources().getDimension(R.dimen.dm_20px));
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dm_text_20px));
		// Seeds the badge with the current count; changeNumber keeps it up to date after that.
		mBadgeView.set99Text(MtvQueue.count());

		addView(view);
		setClickable(true);
		setFocusable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "UMENG_ALL_ALREADY");
				AppNavigator.openAlreadyOrdered(getContext());
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The outside listener is called first, then the icon switches between its focused
				// and normal images.
				if (mOnFocusChangeListener != null)
					mOnFocusChangeListener.onFocusChange(v, hasFocus);
				if (hasFocus) {
					imageView.setImageResource(R.mipmap.icon_already_focus);
				} else {
					imageView.setImageResource(R.mipmap.already_normal);
				}
			}
		});
	}

	private void changeNumber() {
		long count = MtvQueue.count();
		// An empty queue hides the badge; any other count shows it with the change animation and
		// sets the new number.
		if (count == 0) {
			mBadgeView.hide();
		} else {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.already_change);
			mBadgeView.show(animation);
			mBadgeView.set99Text(count);
		}
	}

	@Subscribe
	public void onEventMainThread(Message message) {
		// 1001: the ordered-song count has changed
		if (message.what == 1001) {
			// The @Subscribe annotation sets no thread mode, so post moves the badge update onto
			// the UI thread through the view's queue.
			post(new Runnable() {
				@Override
				public void run() {
					changeNumber();
				}
			});
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again after a detach: subscribes again and shows the count that changed meanwhile.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
			mBadgeView.set99Text(MtvQueue.count());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering drops the EventBus reference, so a detached view stops getting count
		// events.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Sets an extra focus listener that the internal one calls before swapping the icon; passing
	 * null clears it.
	 */
	public void setOnAlreadyFocusChangeListener(OnFocusChangeListener l) {
		mOnFocusChangeListener = l;
	}

}
