/*
 * Blurs bitmaps with the RenderScript blur intrinsic and uses that to give a view a rounded,
 * blurred background. applyBlurBackground cuts out the part of a source bitmap that lies under the
 * view and clips it to rounded corners. It then passes the result to blurBitmap to blur in place.
 * blurBitmap first turns RGB_565 input into ARGB_8888, because the intrinsic runs on four-byte
 * U8_4 pixels.
 */
package cn.zenrevik.sing.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;

public class BlurUtils {
	private final static String TAG = BlurUtils.class.getSimpleName();

	private BlurUtils() {
	}

	public static void applyBlurBackground(Context context, Bitmap bm, final View v) {

		final float downscale = 1;
		final int blurRadius = 10;
		// Without a usable bitmap the view keeps its current background.
		if (null == bm || bm.isRecycled())
			return;	
		try {
			final long startMs = System.currentTimeMillis();
			// With downscale at 1 the overlay is exactly the view's measured size, e.g. 300 by 200
			// px.
			final int w = (int) (v.getMeasuredWidth() / downscale);

			final int h = (int) (v.getMeasuredHeight() / downscale);

			final Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(overlay);
			// Shifting by the view's left and top makes the overlay start at that point of bm: for
			// a view at left 100, bm's column 100 lands at overlay column 0.
			canvas.translate(-v.getLeft() / downscale, -v.getTop() / downscale);
			canvas.scale(1 / downscale, 1 / downscale);
			Paint paint = new Paint();
			
			// The opaque rounded rectangle with corner radius 50 is a mask. Under SRC_IN the
			// following bitmap draw keeps only pixels inside it, leaving the corners transparent.
			canvas.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), 50, 50, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bm, 0, 0, paint);
			// Blurring in place modifies overlay directly, which is fine because it was created
			// here and is held nowhere else.
			Bitmap blurBm = blurBitmap(overlay, blurRadius, true, context);
			// setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(new BitmapDrawable(context.getResources(), blurBm));
			} else {
				v.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBm));
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 进行一次模糊
	 * @param src 源图片
	 * @param radius 模糊半径
	 * @param inPlace 是否直接在原图上处理（否则先复制）
	 * @param context
	 * @return 模糊后的图片，失败时为null
	 */
	public static Bitmap blurBitmap(Bitmap src, int radius, boolean inPlace, Context context) {
		// Without inPlace the caller's bitmap is left untouched and a mutable copy is blurred.
		if (!inPlace) {
			src = src.copy(src.getConfig(), true);
		}
		// convertToArgb returns a new bitmap, so even with inPlace set an RGB_565 source is left
		// unchanged and a different object is returned.
		if (src.getConfig() == Bitmap.Config.RGB_565) {
			src = convertToArgb(src);
		}
		
		try {
			RenderScript rs = RenderScript.create(context);
			Allocation input = Allocation.createFromBitmap(rs, src, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// The intrinsic accepts radii greater than 0 and up to 25.
			script.setRadius(radius);
			script.setInput(input);
			// The blur writes into a separate output allocation and is then copied back into src,
			// so the returned bitmap is src itself or its copy.
			script.forEach(output);
			output.copyTo(src);
			// Destroying the context frees its allocations and script too.
			rs.destroy();
		} catch (RSRuntimeException e) {
			Log.e(TAG, "RenderScript known error : https://code.google.com/p/android/issues/detail?id=71347 continue with the FastBlur approach.");
			// Callers receive null on this failure and must check for it.
			src = null;
		}
		return src;
	}
	
	private static Bitmap convertToArgb(final Bitmap src) {
		return src.copy(Bitmap.Config.ARGB_8888, true);
	}
}
