/*
 * Links focus changes to the overlay: onInitBridge stores the MainUpView, and onFocusView animates
 * the old view back to 1 and the new one to the given scale, then invalidates the overlay. On the
 * next draw, onDrawMainUpView reads the frame and padding from the overlay and places the frame
 * around the focused view.
 */
package cn.zenrevik.sing.tv.widget.border.bridge;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.zenrevik.sing.tv.widget.border.MainUpView;

/**
 * Moves the frame of a MainUpView: scales the focused view up and the previous one back, over the
 * animation time, and draws the frame around the focused view.
 */
public class OpenEffectBridge {
    private MainUpView upView;
    private View focusView;
    private float focusScale = 1f;
    /**
     * Duration in milliseconds of each scale animation.
     */
    private int tranDurAnimTime = 300;

    public void onInitBridge(MainUpView view) {
        upView = view;
    }

    public void setTranDurAnimTime(int time) {
        tranDurAnimTime = time;
    }

    public void onFocusView(View newView, View oldView, float scale) {
        // The old view is reset only when it differs from the new one; otherwise it would be sent
        // back to 1 and scaled up again at the same moment.
        if (oldView != null && oldView != newView) {
            scaleView(oldView, 1f);
        }
        focusView = newView;
        focusScale = scale;
        if (newView != null) {
            scaleView(newView, scale);
        }
        // upView is null until onInitBridge runs. The invalidate makes the overlay redraw the
        // frame around the new focus.
        if (upView != null) {
            upView.invalidate();
        }
    }

    protected void scaleView(View view, float scale) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(tranDurAnimTime).start();
    }

    /**
     * Draws the frame drawable over the focused view's bounds, scaled and padded.
     */
    public boolean onDrawMainUpView(Canvas canvas) {
        Drawable upRect = upView.getUpRect();
        // Nothing is drawn without a focused view or a frame drawable, or while the focused view
        // is not shown.
        if (focusView == null || upRect == null || !focusView.isShown()) {
            return false;
        }
        int[] up = new int[2];
        int[] target = new int[2];
        upView.getLocationInWindow(up);
        focusView.getLocationInWindow(target);
        // Each side grows by half the extra size. A 200 px wide view at scale 1.1 gains 20 px, so
        // dx is 10 and the frame reaches the scaled edges.
        float dx = focusView.getWidth() * (focusScale - 1) / 2;
        float dy = focusView.getHeight() * (focusScale - 1) / 2;
        Rect padding = upView.getDrawUpRectPadding();
        // Subtracting the two window positions gives the focused view's offset inside the overlay,
        // whose canvas the frame is drawn on.
        int left = target[0] - up[0];
        int top = target[1] - up[1];
        upRect.setBounds((int) (left - dx) - padding.left, (int) (top - dy) - padding.top,
                (int) (left + focusView.getWidth() + dx) + padding.right,
                (int) (top + focusView.getHeight() + dy) + padding.bottom);
        upRect.draw(canvas);
        return true;
    }
}
