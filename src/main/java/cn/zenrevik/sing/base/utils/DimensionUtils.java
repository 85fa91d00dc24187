/*
 * Converts density-independent pixels to pixels using the display density.
 */
package cn.zenrevik.sing.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtils {
	static DisplayMetrics displayMetrics = null;
	public static int cachedValue = 0;
	
	
	/**
	 * 将dp 转换为px
	 */
	public static int dipToPx(Context mContext, float dipValue) {
		float ret = 0f;
		try {
			final float scale = mContext.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5
			// = 5 px.
			ret = (dipValue * scale + 0.5f);
		} catch (Exception e) {
			// When the density can't be read, 1.5 is assumed and the result is truncated rather
			// than rounded.
			ret = (int) (1.5 * dipValue);
		}
		return (int) ret;
	}
	
	public static int dipToPxSimple(Context mContext, float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
