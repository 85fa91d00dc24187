/*
 * Turns a standard SeekBar into a vertical control. Measurement and size callbacks hand the parent
 * width and height swapped, and drawing rotates the canvas so the horizontal track appears
 * upright. Touches set progress from the vertical position, and D-pad keys are remapped so up and
 * down change the value while left and right pass focus to neighbouring views supplied by the
 * caller.
 */
package cn.zenrevik.sing.tv.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

public class VolumeSeekBar extends SeekBar{
	private View leftFocus,rightFocus;
	public VolumeSeekBar(Context context) {
		super(context);
	}
	public VolumeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing height and width in swapped order makes the parent lay out its horizontal track
		// along this view's vertical extent.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The parent measures with swapped specs, then the result is swapped back so the view
		// reports a tall size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting left by the height maps the parent's horizontal
		// drawing onto the vertical area, with the minimum at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Progress grows toward the top: with max 100 and height 200, a touch at y 50 gives
			// 100 minus 25, so 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			Log.i("Progress", getProgress() + "");
			// Re-invoking onSizeChanged with the current size re-runs the parent's swapped size
			// handling after each progress change.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}
		return true;
	}
	
	public void setLeftFocus(View view){
		leftFocus = view;
	}
	
	public void setRightFocus(View view){
		rightFocus = view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;  

        switch (keyCode) {  
            case KeyEvent.KEYCODE_DPAD_UP: 
            	// Up is forwarded as right so the parent raises the value, and down as left to
            	// lower it.
            	keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;  
                ret = super.onKeyDown(keyCode, event);  
                break;  
            case KeyEvent.KEYCODE_DPAD_DOWN: 
            	keyCode = KeyEvent.KEYCODE_DPAD_LEFT;  
            	ret = super.onKeyDown(keyCode, event);  
                break;  
            case KeyEvent.KEYCODE_DPAD_LEFT:  
                // leftFocus and rightFocus must be set through the setters before these keys
                // arrive, since they are used without a null check.
                leftFocus.requestFocus();
                ret = true;
                break;  
            case KeyEvent.KEYCODE_DPAD_RIGHT:  
                rightFocus.requestFocus();
                ret = true;
                break;  
            case KeyEvent.KEYCODE_DPAD_CENTER: 
            default:  
                ret = super.onKeyDown(keyCode, event);  
                break;  
         }  

         return ret;
	}
}
