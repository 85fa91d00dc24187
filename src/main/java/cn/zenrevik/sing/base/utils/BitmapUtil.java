package cn.zenrevik.sing.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image resources at about the size they are shown, to spare memory.
 */
public class BitmapUtil {

    /**
     * Decodes a resource sampled down to no less than width x height (any size when either is
     * 0), in RGB_565 when rgb565 is set.
     */
    public static Bitmap decodeBitmap(Context context, int resId, int width, int height, boolean rgb565) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = rgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Decodes a resource and scales it to exactly width x height, filtered when filter is set.
     */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height, boolean filter) {
        Bitmap bitmap = decodeBitmap(context, resId, width, height, false);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
