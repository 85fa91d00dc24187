package cn.zenrevik.sing.tv.widget.border.bridge;

import android.graphics.Canvas;

/**
 * Scales the focused view like its base but draws no frame.
 */
public class EffectNoDrawBridge extends OpenEffectBridge {
    @Override
    public boolean onDrawMainUpView(Canvas canvas) {
        return false;
    }
}
