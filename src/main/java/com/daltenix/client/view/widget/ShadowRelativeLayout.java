/*
 * A RelativeLayout that draws its own drop shadow: one strip to the right of its content and one
 * strip below it, each filled with a gradient that fades to transparent. While selected or
 * focused, it first fills a rectangle inset from the clip bounds with the selection color and
 * places the shadow around that rectangle instead of the padded content area. Focus changes and
 * setSelected both set the same drawing flag. The padding and the shadow depth scale with
 * AppContext.screenWidth against a 1920 px reference width.
 */
package com.daltenix.client.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zenrevik.sing.base.app.AppContext;

public class ShadowRelativeLayout extends RelativeLayout
                                  implements View.OnFocusChangeListener {

    public static final float Padding = 20f;
    private static final int mStartShadowColor = 0xff2E2E2E;
    /**
     * Its alpha byte is zero, so each gradient fades to fully transparent.
     */
    private static final int mEndShadowColor = 0x000000;
    private static final int mSelectedColor = 0xff00B8F6;
    private Rect mCanvasClipRect; 
    private Paint mPaint;
    private Paint mSelectedPaint;
    private Rect  mSelectedRect;
    private LinearGradient hGradient;
    private LinearGradient vGradient;
    private RectF hrect;
    private RectF vrect;
    /**
     * Shadow depth in pixels, rescaled in init and also used as the inset of the selection
     * rectangle.
     */
    private int shadowOffset = 8;
    private boolean mIsSelected;
    
    public ShadowRelativeLayout(Context context) {
        super(context);
        mCanvasClipRect = new Rect();  
        mPaint = new Paint();
        mSelectedPaint = new Paint();
        mSelectedRect = new Rect();
        hrect = new RectF();
        vrect = new RectF();
        init();
    }
    
    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCanvasClipRect = new Rect();  
        mPaint = new Paint();
        mSelectedPaint = new Paint();
        mSelectedRect = new Rect();
        hrect = new RectF();
        vrect = new RectF();
        init();
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mCanvasClipRect = new Rect();  
        mPaint = new Paint();
        mSelectedPaint = new Paint();
        mSelectedRect = new Rect();
        hrect = new RectF();
        vrect = new RectF();
        init();
    }

    /**
     * For example, a 1280 px screen gives padding 20*1280/1920 = 13 and shadowOffset 8*1280/1920 =
     * 5, both truncated.
     */
    private void init(){
        // ViewGroups skip onDraw by default, so without this line no shadow or selection fill
        // would be drawn.
        setWillNotDraw(false);
        // This takes the view's single focus-listener slot, so any listener set later replaces the
        // highlight behavior.
        ShadowRelativeLayout.this.setOnFocusChangeListener(this);
        // padding and shadow size are scaled from a 1920 px wide reference screen
        int padding = (int)(Padding * AppContext.screenWidth / 1920);
        shadowOffset = (int)(8 * AppContext.screenWidth / 1920f);
        setPadding(padding,padding,padding,padding);
        mPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(mSelectedColor);
    }
    
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
        super.setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect; 

        if(mIsSelected){
            canvas.getClipBounds(mCanvasClipRect);
            drawSelectRect(canvas,mCanvasClipRect);
            rect = mSelectedRect;
        }else{
            rect = getRect(canvas);
        }
        drawVShowRect(canvas,rect);
        drawHShowRect(canvas,rect);
        // Children are drawn after onDraw, so they appear on top of the selection fill and the
        // shadows.
        super.onDraw(canvas);
    }

    private void drawSelectRect(Canvas canvas, Rect clipRect) {
        // For example, clip bounds 0,0,300,200 with an offset of 8 give a selection rectangle of
        // 8,8,292,192.
        mSelectedRect.set(clipRect.left + shadowOffset, clipRect.top + shadowOffset,
                          clipRect.right - shadowOffset, clipRect.bottom - shadowOffset);
        canvas.drawRect(mSelectedRect,mSelectedPaint);
    }

    /**
     * Draws the shadow strip below the given rect.
     */
    private void drawHShowRect(Canvas canvas, Rect rect) {
        if(vGradient == null){
            // Shader coordinates are canvas coordinates, so this 5 px ramp repeats from y=0 rather
            // than starting at the top of the strip.
            vGradient = new LinearGradient(0f, 0f, 0f, 5f, mStartShadowColor, mEndShadowColor, Shader.TileMode.REPEAT);
        }                
        mPaint.setColor(mStartShadowColor);
        mPaint.setShader(vGradient);
        // The strip runs from 1 px below the rect down to shadowOffset below it, and reaches 3 px
        // past the right edge to meet the vertical strip.
        vrect.set(rect.left+1, rect.bottom+1, rect.right+3, rect.bottom+shadowOffset);
        canvas.drawRect(vrect, mPaint);
    }

    /**
     * Draws the shadow strip to the right of the given rect.
     */
    private void drawVShowRect(Canvas canvas,Rect clipRect) {
        if(hGradient == null){
            hGradient = new LinearGradient(0f, 0f, 1f, 0f, mStartShadowColor, mEndShadowColor, Shader.TileMode.REPEAT);
        }        
        mPaint.setColor(mStartShadowColor);
        mPaint.setShader(hGradient);
        // The strip is always 2 px wide whatever shadowOffset is, and runs from 2 px below the top
        // to 3 px below the bottom.
        hrect.set(clipRect.right+1, clipRect.top+2, clipRect.right+3, clipRect.bottom+3);
        canvas.drawRect(hrect, mPaint);
    }
    
    private Rect getRect(Canvas canvas) {
        Rect clipRect;
        
        // Returns a new Rect on each call. For example, clip 0,0,300,200 with padding 13 becomes
        // 13,13,287,187.
        clipRect = canvas.getClipBounds();       
        clipRect.left += getPaddingLeft();
        clipRect.top += getPaddingTop();
        clipRect.right -= getPaddingRight();
        clipRect.bottom -= getPaddingBottom();
        return clipRect;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the drawing flag changes here; the View's own selected state is left as it was.
        if(hasFocus){
            mIsSelected = true;
        } else {
            mIsSelected = false;
        }
        invalidate();
    }
}
