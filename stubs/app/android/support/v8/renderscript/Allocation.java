/*
 * Stand-in for the support RenderScript library (not served as a Maven artifact; a renderer):
 * a plain pass-through. A bitmap put through the blur comes out as it went in, unblurred.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Pixels held for a script, ARGB ints row by row.
 */
public class Allocation {
    public enum MipmapControl { MIPMAP_NONE }

    public static final int USAGE_SCRIPT = 1;

    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }
}
