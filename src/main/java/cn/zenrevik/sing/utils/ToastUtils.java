/*
 * Shows a toast built from a custom layout with the given text, duration and gravity, offset by
 * the dm_40px dimension. One Toast instance is reused, so each call replaces the previous message.
 * The make* methods also show the toast, not just build it. Setting enabled to false turns every
 * call into a no-op that returns null.
 */
package cn.zenrevik.sing.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.sing.tv.App;
import cn.zenrevik.sing.tv.R;

public class ToastUtils {

	public static boolean enabled = true;
	
	/**
	 * Created lazily with the application context and then reused; each call gives it a newly
	 * inflated view.
	 */
	private static Toast lastToast;
	
	private static String tag = "toast";

	public static Toast makeToast(CharSequence text) {
		return showToast(text, false, false, Gravity.CENTER);	
	}

	public static Toast makeLongToast(String title) {
		return showToast(title, true, false, Gravity.CENTER);	
	}

	public static void showBottomToast(CharSequence text) {
		showToast(text, false, true, Gravity.BOTTOM);
	}
	
	public static void showLongBottomToast(CharSequence text) {
		showToast(text, true, true, Gravity.BOTTOM);
	}

	public static Toast makeShortToast(CharSequence text) {
		return showToast(text, false, false, Gravity.CENTER);
	}
	
	public static Toast showToast(CharSequence text, boolean isLong, boolean multiLine, int gravity) {
		if (!enabled) {
			return null;
		}
		App app = App.getInstance();
		View view = LayoutInflater.from(app).inflate(R.layout.toast_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tvMessage);
		// Single-line is turned off only when asked; otherwise the layout's own setting stands.
		if (multiLine) {
			tv.setSingleLine(false);
		}
		tv.setText(text);
		if (lastToast == null) {
			lastToast = new Toast(app);
		}
		lastToast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		lastToast.setGravity(gravity, 0, (int) app.getResources().getDimension(R.dimen.dm_40px));
		lastToast.setView(view);
		lastToast.show();
		return lastToast;
	}
}
