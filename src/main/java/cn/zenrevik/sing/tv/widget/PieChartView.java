/*
 * Draws a pie chart of fractional values with a colored legend beside it, and reports which slice
 * a touch lands on. setPieDataList stores the list and starts PieChartAnimation, whose frames fill
 * mPieSweep with each slice's growing sweep and then invalidate. onDraw lays the slices clockwise
 * from the top using those sweeps and then calls drawText for the legend. The radius, set from the
 * XML attribute or by setOuterRadius, drives mRectF, the legend's x position and the measured
 * size, so all three are recomputed together. Touches are turned back into a clockwise angle from
 * the top and matched against cumulative slice ends.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.zenrevik.sing.base.utils.DimensionUtils;
import cn.zenrevik.sing.tv.R;

import java.util.List;

/*
* 扇形圆
* */
public class PieChartView extends View {
    /**
     * Shared fill paint for both slices and legend squares; its color is reset before every draw
     * that uses it.
     */
    private Paint mPiePaint;
    private List<PieData> mPieDataList;
    /**
     * Drawn sweep in degrees per slice, rewritten by each animation frame; it holds zeros until
     * the first frame, so slices start invisible.
     */
    private float[] mPieSweep;
    private PieChartAnimation mAnimation;
    private RectF mRectF = new RectF();
    private RectF mOutRectF = new RectF();
    private Paint mOuterLinePaint;
    /**
     * Stroke width in pixels, also used as the inset of the arc bounds and as part of the legend
     * offset and the measured height.
     */
    private static int OUTER_LINE_WIDTH = 3;
    private float mRadius;
    /**
     * Instance field initializers run after View's constructor returns, so getResources() is
     * usable here, and these values are ready before the constructor body reads them.
     */
    private float DEFAULT_RADIUS = getResources().getDimension(R.dimen.dm_200px);
    private static final int ANIMATION_DURATION = 800;
    /**
     * Multiplied in and divided out again in applyTransformation, so it does not change the
     * resulting sweep.
     */
    private static final int PIE_ANIMATION_VALUE = 100;
    /**
     * Converts atan2 radians into degrees in the touch hit test.
     */
    private static final float PI = 3.1415f;
    /**
     * Canvas angles grow clockwise from three o'clock, so -90 puts the first slice's start at
     * twelve o'clock.
     */
    private static final int START_DEGREE = -90;
    /**
     * Quadrant codes returned by touchOnWhichPart: one is upper right, two lower right, three
     * lower left, four upper left.
     */
    private static final int PART_ONE = 1;
    private static final int PART_TWO = 2;
    private static final int PART_THREE = 3;
    private static final int PART_FOUR = 4;
    private Paint mInnerPaint;
    private RectF mDesRect;
    private float TEXT_START = getResources().getDimension(R.dimen.dm_100px);
    private float text_margin = getResources().getDimension(R.dimen.dm_25px);
    private float des_width = getResources().getDimension(R.dimen.dm_20px);
    private float des_text_dimen = getResources().getDimension(R.dimen.dm_10px);
    private TextPaint mTextPaint;
    private OnSpecialTypeClickListener mListener;


    public void setOnSpecialTypeClickListener(OnSpecialTypeClickListener listener) {
        mListener = listener;
    }

    public PieChartView(Context context)
    {
        this(context,null);
    }
    public PieChartView(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //读取XML数据
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.PieChartView, defStyleAttr, 0);
        // Falls back to DEFAULT_RADIUS when the XML does not set it.
        mRadius = typedArray.getDimension(R.styleable.PieChartView_radius, DEFAULT_RADIUS);
        typedArray.recycle();
        init();
    }

    private void init() {
        mOuterLinePaint = new Paint();
        mOuterLinePaint.setAntiAlias(true);
        mOuterLinePaint.setStyle(Paint.Style.STROKE);
        mOuterLinePaint.setStrokeWidth(OUTER_LINE_WIDTH);
        mOuterLinePaint.setColor(Color.WHITE);
        mPiePaint = new Paint();
        mPiePaint.setAntiAlias(true);
        mPiePaint.setStyle(Paint.Style.FILL);
        mAnimation = new PieChartAnimation();
        mAnimation.setDuration(ANIMATION_DURATION);
        mInnerPaint = new Paint();
        mInnerPaint.setColor(Color.WHITE);
        mInnerPaint.setStyle(Paint.Style.FILL);
        mInnerPaint.setAntiAlias(true);
        initRectF();

        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.dm_text_30px));
        mTextPaint.setColor(getResources().getColor(R.color.setting_font));
        mTextPaint.setAntiAlias(true);

        mDesRect = new RectF();
        // The legend column starts right of the circle, at the diameter plus four stroke widths
        // plus a fixed gap.
        mDesRect.left = 2 * mRadius + OUTER_LINE_WIDTH * 4 + getResources().getDimension(R.dimen.dm_40px);
        mDesRect.right = mDesRect.left + des_width;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, a plain grey disc of the full radius is drawn and the legend is skipped.
        if (mPieDataList == null || mPieDataList.isEmpty()) {
            mPiePaint.setColor(Color.parseColor("#dadada"));
            canvas.drawCircle(mRadius, mRadius, mRadius, mPiePaint);
            return;
        }
        float start = START_DEGREE;
        if (mPieSweep == null)
            mPieSweep = new float[mPieDataList.size()];
        for (int i = 0; i < mPieDataList.size(); i++) {
            mPiePaint.setColor(mPieDataList.get(i).getColorId());
            // start advances by the final sweep, not the animated one, so each slice grows from
            // its final start angle; a value of 0.25 gives 90 degrees.
            float sweep = mPieDataList.get(i).getValue() * 360.f;
            canvas.drawArc(mRectF, start, mPieSweep[i], true, mPiePaint);
            // The second pass with the white stroke outlines the slice, separating it from its
            // neighbours.
            canvas.drawArc(mRectF, start, mPieSweep[i], true, mOuterLinePaint);
            start += sweep;
        }
        //draw text
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        int row = 0;
        for (PieData data : mPieDataList) {
            // Rows stack by square height plus margin, so row 2 starts at TEXT_START + 2 *
            // (text_margin + des_width).
            mDesRect.top = TEXT_START + row * text_margin + row * des_width;
            mDesRect.bottom = mDesRect.top + des_width;
            mPiePaint.setColor(data.getColorId());
            canvas.drawRect(mDesRect, mPiePaint);
            // The text sits right of the square, with its baseline on the square's bottom edge.
            canvas.drawText(data.getType(), mDesRect.right + des_text_dimen, mDesRect.top + des_width, mTextPaint);
            row++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming measure specs are ignored: the height fits the circle plus stroke padding,
        // and the width runs from the legend column to the width of a fixed sample label.
        int height = (int) (2 * mRadius + OUTER_LINE_WIDTH * 4);
        int width = (int) (mDesRect.left + getResources().getDimension(R.dimen.dm_5px) + mTextPaint.measureText("外部存储不可以用应用:151555M"));
        setMeasuredDimension(width, height);
    }

    /**
     * The list is kept by reference and read on every draw and touch; it must be non-null, because
     * its size is taken here and in every animation frame.
     */
    public void setPieDataList(List<PieData> dataList) {
        mPieDataList = dataList;
        if (mPieSweep == null)
            mPieSweep = new float[mPieDataList.size()];
        startAnimation(mAnimation);
    }

    public void setOuterRadius(float radius) {
        // radius is in dp and the stroke width is added after conversion, so 100dp at density 2
        // gives 203px.
        mRadius = DimensionUtils.dipToPx(getContext(), radius) + OUTER_LINE_WIDTH;
        initRectF();
        // The legend column and the measured size follow the new radius, as in init().
        mDesRect.left = 2 * mRadius + OUTER_LINE_WIDTH * 4 + getResources().getDimension(R.dimen.dm_40px);
        mDesRect.right = mDesRect.left + des_width;
        requestLayout();
    }

    private void initRectF() {
        // The arc bounds are inset by the stroke width at the top-left and reach the full diameter
        // at the bottom-right.
        mRectF.left = OUTER_LINE_WIDTH;
        mRectF.top = OUTER_LINE_WIDTH;
        mRectF.right = mRadius * 2;
        mRectF.bottom = mRadius * 2;
    }


    /**
     * Paints a white disc at 72% of the radius over the center, which turns the pie into a ring
     * when called after the slices.
     */
    protected void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(mRadius, mRadius, (float) (mRadius * 0.72), mInnerPaint);
    }


    private class PieChartAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // A fresh array on each frame keeps its length matched to the current list.
            mPieSweep = new float[mPieDataList.size()];
            if (interpolatedTime < 1.0f) {
                for (int i = 0; i < mPieDataList.size(); i++) {
                    // Before the end, each sweep is value * interpolatedTime * 360, so value 0.25
                    // at time 0.5 gives 45 degrees; the final frame sets the exact full sweeps.
                    mPieSweep[i] = ((mPieDataList.get(i).getValue() * PIE_ANIMATION_VALUE) * interpolatedTime / PIE_ANIMATION_VALUE) * 360;
                }
            } else {
                for (int i = 0; i < mPieDataList.size(); i++) {
                    mPieSweep[i] = ((mPieDataList.get(i).getValue()) * 360);
                }
            }
            // invalidate schedules onDraw, which reads the new sweeps.
            PieChartView.this.invalidate();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers the slice lookup; every event still goes to View's default
        // handling, whose result is returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doOnSpecialTypeClick(event);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void doOnSpecialTypeClick(MotionEvent event) {
        if (mPieDataList == null || mPieDataList.isEmpty()) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        // The squared distance from the center is compared with squared radii, which avoids a
        // square root; with radius 100, touches closer than 20 or at 100 and beyond are ignored.
        double distance = Math.pow(x - mRadius, 2) + Math.pow(y - mRadius, 2);
        if (distance >= Math.pow(mRadius, 2) || distance <= Math.pow(0.2 * mRadius, 2)) {
            //如果在外面或者里面不管
            return;
        }
        double angle = 0;
        // Within each quadrant, atan2 gives 0 to 90 degrees, and adding the quadrant's start gives
        // a clockwise angle from twelve o'clock; a touch 10 right of and 10 above the center gives
        // atan2(10,10), about 45 degrees.
        switch (touchOnWhichPart(event)) {
            case PART_ONE:
                angle = (180 * Math.atan2((x - mRadius), (mRadius - y))) / PI;
                break;
            case PART_TWO:
                angle = 90 + (180 * Math.atan2((y - mRadius), (x - mRadius))) / PI;
                break;
            case PART_THREE:
                angle = 180 + (180 * Math.atan2((mRadius - x), (y - mRadius))) / PI;
                break;
            case PART_FOUR:
                angle = 270 + (180 * Math.atan2((mRadius - y), (mRadius - x))) / PI;
                break;
        }
        float end = 0.f;
        PieData touched = null;
        // Cumulative slice ends are checked in drawing order: with values 0.5, 0.3 and 0.2 the
        // ends are 180, 288 and 360, so 200 degrees picks the second slice, and an angle of
        // exactly 0 matches none.
        for (PieData data : mPieDataList) {
            end += data.getValue() * 360.f;
            if (angle != 0 && angle < end) {
                touched = data;
                break;
            }
        }
        // If the values sum to less than the touch angle, no slice matches and nothing is
        // reported.
        if (touched == null) {
            return;
        }
        if (mListener != null) {
            mListener.onSpecialTypeClick(touched.getType());
        }
    }


    private int touchOnWhichPart(MotionEvent event) {
        // Points exactly on a center line count as left or upper, since only strict greater-than
        // is tested.
        if (event.getX() > mRadius) {
            if (event.getY() > mRadius) {
                return PART_TWO;
            }
            return PART_ONE;
        }
        if (event.getY() > mRadius) {
            return PART_THREE;
        }
        return PART_FOUR;
    }

    public interface OnSpecialTypeClickListener {
        public void onSpecialTypeClick(String type);
    }

    /**
     * One slice, holding its legend label, its fraction of the circle and its color.
     */
    public static class PieData {
        private String type;
        private float value;
        /**
         * Passed straight to Paint.setColor, so it holds an ARGB color value, not a resource id.
         */
        private int colorId;

        public PieData(String type, float value, int id) {
            this.type = type;
            this.value = value;
            colorId = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public int getColorId() {
            return colorId;
        }

        public void setColorId(int colorId) {
            this.colorId = colorId;
        }
    }


}
