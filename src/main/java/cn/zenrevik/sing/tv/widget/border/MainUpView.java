/*
 * Overlays a screen and draws the focus frame by handing each draw to its bridge. The view only
 * holds the frame drawable and its padding, which the bridge reads back through getUpRect and
 * getDrawUpRectPadding. setFocusView passes focus changes to the bridge, which scales the views
 * and invalidates this view so the frame is redrawn in its new place.
 */
package cn.zenrevik.sing.tv.widget.border;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.sing.tv.widget.border.bridge.OpenEffectBridge;

/**
 * The focus frame: laid over a screen, it draws its frame drawable around the focused view, which
 * its bridge scales up while the old one scales back.
 */
public class MainUpView extends View {
    private OpenEffectBridge effectBridge;
    private Drawable upRect;
    private final Rect upRectPadding = new Rect();

    public MainUpView(Context context) {
        this(context, null);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A default bridge is installed here, so effectBridge is set before any onDraw or
        // setFocusView call.
        setEffectBridge(new OpenEffectBridge());
    }

    public OpenEffectBridge getEffectBridge() {
        return effectBridge;
    }

    public void setEffectBridge(OpenEffectBridge bridge) {
        effectBridge = bridge;
        // The bridge gets this view before the redraw, because its drawing reads the frame and
        // padding back from here.
        bridge.onInitBridge(this);
        invalidate();
    }

    public void setFocusView(View newView, View oldView, float scale) {
        effectBridge.onFocusView(newView, oldView, scale);
    }

    /**
     * Takes a drawable or a colour resource.
     */
    public void setUpRectResource(int resId) {
        // A colour resource comes back as a ColorDrawable, so either kind can serve as the frame.
        upRect = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public Drawable getUpRect() {
        return upRect;
    }

    public void setDrawUpRectPadding(Rect padding) {
        // The values are copied into the held Rect, so later changes to the caller's Rect do not
        // move the frame.
        upRectPadding.set(padding);
        invalidate();
    }

    public Rect getDrawUpRectPadding() {
        return upRectPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn after the view's own content. A bridge whose onDrawMainUpView draws
        // nothing leaves the overlay empty.
        effectBridge.onDrawMainUpView(canvas);
    }
}
