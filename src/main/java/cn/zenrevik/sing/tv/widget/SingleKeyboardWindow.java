/*
 * Shows a popup grid keyboard of 28 keys and reports each tapped key to the inherited key-click
 * listener. showKeyBoard picks the layout and size from the inherited isWindow flag, builds the
 * PopupWindow, then calls initKeyboard to attach a fresh adapter and this class as the click
 * handler. Clicks reach onItemClick, which looks up the key string through the adapter. dismiss
 * closes and drops the popup.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;

public class SingleKeyboardWindow extends KeyboardWindow implements AdapterView.OnItemClickListener{
	private class KeyBoardAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Fixed size: slot 0 is the hot key, slots 1 to 26 are letters and slot 27 is
		 * ALL_CATEGORY_KEY.
		 */
		private String[] mKeyWords = new String[28];


		public KeyBoardAdapter(Context context) {
			this.mContext = context;
			generateKeys();
		}

		/**
		 * Returns null for any position outside 0 to 27.
		 */
		public String getKey(int position) {
			if(position >= 0 && position < mKeyWords.length) {
				return mKeyWords[position];
			}
			return null;
		}

		private void generateKeys() {
			mKeyWords[0] = "热";
			mKeyWords[mKeyWords.length - 1] = SingleKeyboardWindow.ALL_CATEGORY_KEY;
			// Letters start at slot 1, so i - 1 offsets from 'A': i = 1 gives "A" and i = 26 gives
			// "Z".
			for (int i = 1; i < mKeyWords.length - 1; i++) {
				char key = (char) ((i - 1) + 'A');
				mKeyWords[i] = String.valueOf(key);
			}
		}

		@Override
		public int getCount() {
			return mKeyWords.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {

			TextView view;

			if (convertView == null) {

				if(isWindow) {
					convertView = View.inflate(mContext, R.layout.item_singer_letter_view_window, null);
				}else {
					convertView = View.inflate(mContext, R.layout.item_singer_letter_view, null);
				}
				view = (TextView) convertView.findViewById(R.id.tvSingerLetterView);
				// The TextView is stored as the tag so a recycled view skips findViewById.
				convertView.setTag(view);
				view.setText(mKeyWords[position]);
			} else {
				view = (TextView) convertView.getTag();
				view.setText(mKeyWords[position]);
			}
			if(position == 0) {
				view.setTextColor(Color.YELLOW);
			}
			// Rounded corners go on the four grid corners. With 4 columns the 28 keys make 7 rows,
			// so the corners are 0, 3, 24 and 27; with 7 columns they make 4 rows, giving 0, 6, 21
			// and 27.
			if(isWindow) {
				if(position== 0) {
					convertView.setBackgroundResource(R.drawable.letter_left_top_circle_window);
				}else if(position== 3) {
					convertView.setBackgroundResource(R.drawable.letter_right_top_circle_window);
				}else if(position== 24) {
					convertView.setBackgroundResource(R.drawable.letter_left_bottom_circle_window);
				}else if(position== 27) {
					convertView.setBackgroundResource(R.drawable.letter_right_bottom_circle_window);
				}

			}else {
				if(position== 0) {
					convertView.setBackgroundResource(R.drawable.letter_left_top_circle);
				}else if(position== 6) {
					convertView.setBackgroundResource(R.drawable.letter_right_top_circle);
				}else if(position== 21) {
					convertView.setBackgroundResource(R.drawable.letter_left_bottom_circle);
				}else if(position== 27) {
					convertView.setBackgroundResource(R.drawable.letter_right_bottom_circle);
				}

			}
			return convertView;
		}
	}

	private PopupWindow mPopupWindow;
	private KeyBoardAdapter mKeyBoardAdapter;

	public PopupWindow showKeyBoard(Context context, View anchor,int numColumns,PopupWindow.OnDismissListener listener) {
		int width;
		int height;
		View view;
		if(isWindow) {
			view = View.inflate(context, R.layout.single_keyboard_layout_window, null);
			// Window mode always uses 4 columns, whatever the caller passed.
			numColumns= 4;
			height = (int) context.getResources().getDimension(R.dimen.dm_600px);
			// Width keeps the 4 by 7 grid's aspect ratio, so a height of 600 gives 342 after
			// truncation.
			width = (int) (height*4f/7f);

		}else {
			view = View.inflate(context, R.layout.single_keyboard_layout, null);
			height= (int) context.getResources().getDimension(R.dimen.dm_444px);
			// The 7 by 4 grid is wider than tall, so a height of 444 gives a width of 777.
			width = (int) (height*7f/4f);
		}
		mPopupWindow = new PopupWindow(view,width,height);
		initKeyboard(view,numColumns);
		if(listener != null){
			mPopupWindow.setOnDismissListener(listener);
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// On older Android versions a PopupWindow handles outside touches and the back key only
		// when it has a background, so an empty drawable is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		// A negative offset equal to the anchor's height puts the popup's top at the anchor's top,
		// covering it.
		mPopupWindow.showAsDropDown(anchor,0,-anchor.getMeasuredHeight());
		return mPopupWindow;
	}

	private void initKeyboard(View view,int numColumns) {
		GridView gridView = (GridView) view.findViewById(R.id.singer_order_keyword);
		gridView.setNumColumns(numColumns);
		gridView.setOnItemClickListener(this);
		mKeyBoardAdapter = new KeyBoardAdapter(view.getContext());
		gridView.setAdapter(mKeyBoardAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No listener call happens before initKeyboard has created the adapter.
		if(mKeyBoardAdapter != null && mOnKeyClickListener != null) {
			mOnKeyClickListener.onKeyClick(view, mKeyBoardAdapter.getKey(position), position);
		}
	}

	@Override
	public void dismiss() {
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			// Clearing the reference makes a second dismiss call do nothing.
			mPopupWindow = null;
		}
	}
	public static final String ALL_CATEGORY_KEY = "#";

}
