/*
 * Draws a progress ring behind the view's own text. setProgress clamps the value, shows it as a
 * percentage and asks for a redraw. onDraw paints a grey full ring, then the orange progress arc
 * over it, and lets TextView draw the centred percentage last, on top.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A ring that fills with the progress (0..100), with the percentage in its middle.
 */
public class CircleProgress extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        setProgress(0);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 shows as 100% and -5 as 0%, and the arc never
        // sweeps past a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        setText(this.progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the shorter side, so 120 px gives 10 px; insetting the oval
        // by that width keeps the whole stroke inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#ff8506"));
        // The arc starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so a
        // progress of 25 draws a quarter circle.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        super.onDraw(canvas);
    }
}
