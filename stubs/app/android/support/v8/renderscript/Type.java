/*
 * Stand-in for the support RenderScript library (not served as a Maven artifact; a renderer):
 * a plain pass-through. A bitmap put through the blur comes out as it went in, unblurred.
 */
package android.support.v8.renderscript;

/**
 * The size of an allocation.
 */
public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
