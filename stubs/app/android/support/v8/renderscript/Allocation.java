/*
 * Stand-in for the support RenderScript library (not served as a Maven artifact; a renderer):
 * a plain pass-through. A bitmap put through the blur comes out as it went in, unblurred.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * A script's input or output. The blur's input is the bitmap it is copied back to, so nothing is
 * held or copied.
 */
public class Allocation {
    public enum MipmapControl { MIPMAP_NONE }

    public static final int USAGE_SCRIPT = 1;

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return new Allocation();
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation();
    }

    public Type getType() {
        return new Type();
    }

    public void copyTo(Bitmap bitmap) {
    }
}
