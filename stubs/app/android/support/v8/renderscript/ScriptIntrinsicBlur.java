/*
 * Stand-in for the support RenderScript library (not served as a Maven artifact; a renderer):
 * a plain pass-through. A bitmap put through the blur comes out as it went in, unblurred.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Takes a radius in (0, 25], as the real intrinsic does.
     */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
        }
    }

    public void setInput(Allocation input) {
    }

    public void forEach(Allocation output) {
    }
}
