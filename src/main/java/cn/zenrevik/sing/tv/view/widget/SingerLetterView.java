/*
 * A five-by-five on-screen letter keypad (A to Y) that is drawn on a canvas and driven by touch,
 * D-pad and hardware letter keys, reporting each chosen letter to a listener. One focus index (0
 * to 24, or -1 for none) is shared by the touch, key and focus handlers, and onDraw reads it to
 * decide which cell to fill. onDraw also computes the cell geometry and column centres that
 * nearestFocusColumn uses when focus comes up from the buttons below. When focus leaves downward,
 * the bottom-row index saved in onKeyDown picks the button that receives it.
 */
package cn.zenrevik.sing.tv.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.zenrevik.base.log.KuwoLog;
import cn.zenrevik.base.util.TextSizeUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.utils.DensityUtils;

import java.util.Arrays;

public class SingerLetterView extends View {
		private Context context;
		private char[] letters;
		private OnLetterSelectListener listener;

		private float cellWidth;
		private float cellHeight;
		private float letterHeight;
		private float letterWidth;
		private float gapX;
		private float gapY;

		/**
		 * Highlighted cell as row*5+column; -1 means no cell is highlighted, for example after
		 * focus has left the grid.
		 */
		private int focusIndex = -1;
		private boolean pressed = false;
		/**
		 * The column centres are written by onDraw, so they stay 0 until the first draw.
		 */
		private float firstColumnCenter = 0;
		private float secondColumnCenter = 0;
		private float thirdColumnCenter = 0;
		private float fourthColumnCenter = 0;
		private float fifthColumnCenter = 0;
		/**
		 * Bottom-row index that focus last left from going down; it starts at 20, the first cell
		 * of the bottom row.
		 */
		private int savedFocusIndex = 20;

		public void setOnPressEnterListener(OnLetterSelectListener listener) {
			this.listener = listener;
		}

		private void notifyLetterSelected(String letter) {
			if (listener != null)
				listener.onLetterSelected(letter);
		}
		public SingerLetterView(Context context, AttributeSet attrs, int defaultStyle) {
			super(context, attrs, defaultStyle);
			this.context = context;
			initLetters();
		}

		public SingerLetterView(Context context) {
			this(context, null);
		}

		public SingerLetterView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		/**
		 * 初始化字母
		 */
		private void initLetters() {
			// Twenty-five letters fill exactly five rows of five, so every index 0 to 24 maps to
			// one cell.
			this.letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
					'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
					'U', 'V', 'W', 'X', 'Y' };
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event is consumed, but only ACTION_UP selects the letter under the finger.
			super.onTouchEvent(event);
			int index = this.letterIndexAt(event.getX(), event.getY());
			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
				KuwoLog.i("LetterView", "ACTION_UP");
				setFocusChanged(index);
				this.notifyLetterSelected(String.valueOf(letters[index]));
				break;
			default:
				break;
			}
			return true;
		}
		/**
		 * 根据点击坐标获取点击的是哪个字母
		 * @param x 横坐标
		 * @param y 竖坐标
		 * @return 字母的索引号，焦点编号
		 */
		private int letterIndexAt(float x, float y) {
			// The view is split into a 5x5 grid by measured size. With a 500x250 view, a touch at
			// (230,120) gives idX=2 and idY=2, so the index is 12, which is 'M'. Results are
			// clamped to 0..24.
			int idY = (int) (y / ((this.getMeasuredHeight() / 5)));
			int idX = (int) (x / (this.getMeasuredWidth() / 5));
			KuwoLog.i("LetterView", "idX="+idX+",idY="+idY);
			if (idY != 0) {
				idX += idY * 5;
			}
			if (idX >= letters.length)
				idX = letters.length - 1;
			if (idX < 0)
				idX = 0;
			return idX;

		}
		/**
		 * 当FOCUS变化
		 */
		@Override
		protected void onFocusChanged(boolean gainFocus, int direction,
				Rect previouslyFocusedRect) {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
			// The down target is cleared first so that a target set on a previous focus loss does
			// not linger while the grid has focus.
			this.setNextFocusDownId(-1);// 首先置为null，不然会阻塞ZW的焦点
			if (gainFocus) {
				if (direction == View.FOCUS_UP) {// 如果按的是向上键这里只响应一个焦点几个值，因为在onKey里我把其它的都写活了。
					// Focus arriving from below: the centre x of the previously focused rect
					// selects the closest bottom-row cell.
					int localX = (previouslyFocusedRect.right + previouslyFocusedRect.left)/2;
					setFocusChanged(this.nearestFocusColumn(localX));
				} else if (direction == View.FOCUS_LEFT) {

					// Entering from the right starts on the right end of the top row (index 4,
					// 'E').
					setFocusChanged(4);
				} else {
					setFocusChanged(0);// 默认焦点到字母A
				}
			} else {
				// Indices outside 20..24 leave the down target unset.
				updateNextFocusDown(savedFocusIndex);
			}
		}
		/**
		 * 当焦点没有了，它就得有下一个焦点告诉组件
		 */
		private void updateNextFocusDown(int nextIndex) {
			switch (nextIndex) {
			case 20:
				setNextFocusDownId(R.id.btSingerLetterZ);
				break;
			case 21:
				setNextFocusDownId(R.id.btSingerDigital);
				break;
			case 22:
				setNextFocusDownId(R.id.btSingerBackspace);
				break;
			case 23:
				setNextFocusDownId(R.id.btSingerBackspace);
				break;
			case 24:
				setNextFocusDownId(R.id.btSingerClear);
				break;
			default:
				break;
			}
		}
		/**
		 * 离localX最近的列，返回该列最后一行的焦点编号
		 * @param localX 横坐标
		 * @return 焦点编号
		 */
		private int nearestFocusColumn(int localX) {
			// Example with cellWidth 100 and gapX 4: the centres are 50, 154, 258, 362 and 466.
			// For localX 300 the distances are 250, 146, 42, 62 and 166, so the third column wins
			// and the result is 22. Ties go to the rightmost column because disX5 is checked
			// first.
			float  disX1 = Math.abs(localX-firstColumnCenter);
			float  disX2 = Math.abs(localX-secondColumnCenter);
			float  disX3 = Math.abs(localX-thirdColumnCenter);
		    float   disX4 = Math.abs(localX-fourthColumnCenter);
			float  disX5 = Math.abs(localX-fifthColumnCenter);
			
			float[] temp= new float[]{disX1,disX2,disX3,disX4,disX5};
			Arrays.sort(temp);
			float shortDis = temp[0];					
			int  focus;
			
			if(shortDis == disX5){
				focus = 24;
			}else if(shortDis == disX4){
				focus = 23;
			}else if(shortDis== disX3){
				focus = 22;
			}else if(shortDis == disX2){
				focus = 21;
			}else{
				focus =20;
			}
  	    return focus;
			}
		
		private void setFocusChanged(int index) {
			focusIndex = index;
			// postInvalidate only schedules a redraw; the highlight appears on the next onDraw.
			postInvalidate();
		}
		/**
		 * 处理按键效果
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:// 如果上下左右，焦点就处理掉了。
				// On the top row the highlight is cleared and the key is passed to super, so the
				// framework can move focus out of the view. Other rows move up one row and consume
				// the key.
				if (focusIndex / 5 == 0) { //焦点在第一行，z没有焦点
					focusIndex = -1;
					this.setFocusChanged(focusIndex);
				} else {
					this.setFocusChanged(focusIndex - 5);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Indices below 20 move down a row. The bottom row saves its index for
				// updateNextFocusDown and lets the key pass on.
				if (focusIndex / 20 == 0) {
					this.setFocusChanged(focusIndex + 5);
					return true;
				} else {
					savedFocusIndex = focusIndex;
					this.setFocusChanged(-1);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (focusIndex % 5 != 0) {
					this.setFocusChanged(focusIndex - 1);
				}
				// LEFT is always consumed, so focus never leaves through the left edge.
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if ((focusIndex + 1) % 5 != 0) {
					this.setFocusChanged(focusIndex + 1);
					return true;
				} else {
					focusIndex = -1;
					this.setFocusChanged(focusIndex);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// This relies on focusIndex being within 0..24 when Enter or Center is pressed.
				this.notifyLetterSelected(String.valueOf(letters[focusIndex]));
				break;
			}
			if (keyCode < KeyEvent.KEYCODE_A || keyCode > KeyEvent.KEYCODE_Z) {			
			} else {// 如果有字母的按键
				// KEYCODE_A to KEYCODE_Z are consecutive, so 'C' gives index 2. 'Z' gives 25 and
				// is skipped by the length check.
				int index = keyCode - KeyEvent.KEYCODE_A;
				if (index < letters.length) {
					this.setFocusChanged(index);
					this.notifyLetterSelected(String.valueOf(letters[index]));
				}
			}
			
			switch( event.getAction() ){
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				postInvalidate();
				pressed = false;
				break;
			}

			return super.onKeyDown(keyCode, event);
		}
	/**
	 * 画具体的内容 
	 */
		@Override
		protected void onDraw(Canvas canvas) {
			Paint linePaint = new Paint();//固定
			linePaint.setColor(Color.TRANSPARENT);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(1);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setTextAlign(Paint.Align.CENTER);

			Paint letterPaint = new Paint();
			letterPaint.setColor(Color.WHITE);
			letterPaint.setTextSize(TextSizeUtils.getTextSize(context, 22.0f));//固定
			letterPaint.setStyle(Paint.Style.FILL);
			// Dividing by 5.54 instead of 5 leaves room for the four gaps between the five cells.
			cellWidth = (float) (this.getMeasuredWidth() / 5.54);//固定
			cellHeight = DensityUtils.dip2px(context,38f);
			gapX = DensityUtils.dip2px(context, 4f );//固定
			gapY = DensityUtils.dip2px(context, 4f);

			letterWidth = letterPaint.measureText("A");
			// The width of "A" stands in for the glyph height when centring text vertically.
			letterHeight = letterWidth;
			
			firstColumnCenter = cellWidth/2;
			secondColumnCenter = (float) (cellWidth*1.5+gapX);
			thirdColumnCenter = (float) (cellWidth*2.5+gapX*2);
			fourthColumnCenter = (float) (cellWidth*3.5+gapX*3);
			fifthColumnCenter = (float) (cellWidth*4.5+gapX*4);
			if (letters.length > 0) 
			{
				for(int i=0; i< letters.length; i++) 
				{

					Rect rect = this.letterRect(i);

					if ((this.focusIndex == i && pressed)) 
					{
						linePaint.setColor(Color.rgb(0, 183, 246));
						linePaint.setStyle(Paint.Style.FILL);
						letterPaint.setColor(Color.BLACK);
						canvas.drawRect(rect, linePaint);

					} else if( this.focusIndex == i && !pressed )
					{
						linePaint.setColor(Color.rgb(0, 183, 246));
						linePaint.setStyle(Paint.Style.FILL);
						letterPaint.setColor(Color.WHITE);
						canvas.drawRect(rect, linePaint);

					} else 
					{
						linePaint.setColor(Color.WHITE);
						linePaint.setStyle(Paint.Style.STROKE);

						letterPaint.setColor(Color.WHITE);

						canvas.drawRect(rect, linePaint);
					}
					// The baseline sits half a glyph below the cell's middle, which centres the
					// letter within the cell.
					canvas.drawText(new StringBuilder().append(letters[i])
							.toString(), rect.left + cellWidth / 2
									- letterWidth / 2, rect.top + cellHeight
									/ 2 + letterHeight / 2, letterPaint);

				}
			}

			super.onDraw(canvas);
		}

		/**
		 * 计算第index个字母所在的格子区域，每行5个
		 * @param index 字母的索引号
		 * @return Rect
		 */
		private Rect letterRect(int index) {
			int i = index / 5;
			int j = index % 5;  
			Rect rect = new Rect();
			// Example with cellWidth 100, gapX 4, cellHeight 38 and gapY 4: index 7 is row 1,
			// column 2, giving the rect (208, 42, 308, 80).
			int left = (int) ((cellWidth + gapX) * j);
			int top = (int) ((cellHeight + gapY) * i);
			rect.set(left,
					top,
					(int) (left + cellWidth),
					(int) (top + cellHeight));
			return rect;
		}
	
	}
