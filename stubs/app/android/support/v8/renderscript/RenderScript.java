/*
 * Stand-in for the support RenderScript library (not served as a Maven artifact; a renderer):
 * a plain pass-through. A bitmap put through the blur comes out as it went in, unblurred.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
