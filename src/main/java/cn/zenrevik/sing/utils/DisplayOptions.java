/*
 * Builds Universal Image Loader display options for the screens from one shared base. The base
 * sets memory and disk caching, RGB_565 bitmaps, and a flat colour drawable for an empty URI or a
 * failed load. Each getter builds a new options object and adds a scale type or a displayer. Both
 * listener getters return one shared listener.
 */
package cn.zenrevik.sing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image Loader options of the screens: cached in memory and on disk, with a plain colour while
 * an image is missing.
 */
public class DisplayOptions {
    /**
     * A SimpleImageLoadingListener whose callbacks do nothing, so a single instance serves every
     * caller.
     */
    private static final ImageLoadingListener LISTENER = new SimpleImageLoadingListener();

    private static DisplayImageOptions.Builder builder() {
        ColorDrawable empty = new ColorDrawable(Color.parseColor("#3a4256"));
        // RGB_565 stores two bytes per pixel instead of four, with no alpha, which halves the
        // memory each cached image takes.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(empty)
                .showImageOnFail(empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Home tiles and singer photos.
     */
    public static DisplayImageOptions getDefaultOptions() {
        return builder().build();
    }

    /**
     * Same options as getDefaultOptions, under a second name.
     */
    public static DisplayImageOptions createDisplayOptions() {
        return getDefaultOptions();
    }

    /**
     * Covers of song lists and charts.
     */
    public static DisplayImageOptions create() {
        // EXACTLY scales the image down so that it matches the target size.
        return builder().imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions getCoverOptions() {
        // Same options as create, under a second name.
        return create();
    }

    /**
     * Banners fill the pager page.
     */
    public static DisplayImageOptions getBannerOptions() {
        // EXACTLY_STRETCHED also scales small images up to the target size.
        return builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    /**
     * Singer heads, cut round.
     */
    public static DisplayImageOptions getCircleImageOptions() {
        // The round cut is done by the displayer when the image is shown; the cached bitmap stays
        // square.
        return builder().displayer(new CircleBitmapDisplayer()).build();
    }

    public static ImageLoadingListener getDisplayListener() {
        return LISTENER;
    }

    public static ImageLoadingListener getCircleImageListener() {
        return LISTENER;
    }
}
