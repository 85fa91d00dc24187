/*
 * Pops up a small directional key pad centered over a view: a digit in the middle and up to four
 * letters on the left, up, right and down keys. Callers set digital, chars and isWindow, then call
 * showKeyBoard. Clicking any key, or moving focus onto a side key, dismisses the popup and reports
 * the key's tag through the inherited mOnKeyClickListener.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;

public class SearchKeyboardWindow extends KeyboardWindow implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Read by showKeyBoard: digital labels the middle key, chars fills the side keys in the order
     * left, up, right, down, and isWindow chooses the smaller layout.
     */
    public int digital;
    public char[] chars;
    public boolean isWindow;
    private PopupWindow mPopupWindow;
    private TextView up, down, left, right;
    private ImageView keyBoard_bg;

    public PopupWindow showKeyBoard(Context context, View originView) {
        int windowWidth, windowHeight;
        View popupView;
        if (isWindow) {
            // isWindow gives a square sized from the 180px dimension with its own layout;
            // otherwise the square is sized from the 260px dimension.
            windowHeight = windowWidth = context.getResources().getDimensionPixelSize(R.dimen.dm_180px);
            popupView = View.inflate(context, R.layout.searchkeyboard_window_layout_window, null);
        } else {
            windowWidth = context.getResources().getDimensionPixelSize(R.dimen.dm_260px);
            windowHeight = windowWidth;
            popupView = View.inflate(context, R.layout.searchkeyboard_window_layout, null);
        }

        keyBoard_bg = (ImageView) popupView.findViewById(R.id.keyboard_bg);

        TextView digitalTextView = (TextView) popupView.findViewById(R.id.keyboard_middle);
        String digitalString = String.valueOf(digital);
        // Tags carry each key's text, and onKeyClick reports the tag, so the middle key reports
        // the digit as a string.
        digitalTextView.setTag(digitalString);
        digitalTextView.setText(digitalString);
        digitalTextView.setOnClickListener(this);
        // The middle key takes the initial focus, so side keys only fire once the user moves focus
        // onto them.
        digitalTextView.requestFocus();

        // Slots with no character are blanked and get no listeners, so they can be neither clicked
        // nor reported.
        String leftString = getChar(0);
        left = (TextView) popupView.findViewById(R.id.keyboard_left);
        if (leftString != null) {
            left.setText(leftString);
            left.setTag(leftString);
            left.setOnFocusChangeListener(this);
            left.setOnClickListener(this);
        } else {
            left.setText("");
        }

        String upString = getChar(1);
        up = (TextView) popupView.findViewById(R.id.keyboard_up);
        if (upString != null) {
            up.setText(upString);
            up.setTag(upString);
            up.setOnFocusChangeListener(this);
            up.setOnClickListener(this);
        } else {
            up.setText("");
        }

        String rightString = getChar(2);
        right = (TextView) popupView.findViewById(R.id.keyboard_right);
        if (rightString != null) {
            right.setText(rightString);
            right.setTag(rightString);
            right.setOnFocusChangeListener(this);
            right.setOnClickListener(this);
        } else {
            right.setText("");
        }

        String downString = getChar(3);
        down = (TextView) popupView.findViewById(R.id.keyboard_down);
        if (downString != null) {
            down.setText(downString);
            down.setTag(downString);
            down.setOnFocusChangeListener(this);
            down.setOnClickListener(this);
        } else {
            down.setText("");
        }

        mPopupWindow = new PopupWindow(popupView, windowWidth, windowHeight);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        originView.getLocationOnScreen(location);
        // Centers the popup on originView: for a view at x 100 with width 80 and a window 260
        // wide, popupx is 100 + 40 - 130 = 10.
        int popupx = location[0] + originView.getWidth() / 2 - windowWidth / 2;
        int popupy = location[1] + originView.getHeight() / 2 - windowHeight / 2;

        mPopupWindow.showAtLocation(originView, Gravity.NO_GRAVITY, popupx, popupy);
        return mPopupWindow;
    }


    @Override
    public void onClick(View v) {
        onKeyClick(v);
    }

    /**
     * Returns null for a null array or an index past its end, so three characters leave the down
     * key blank.
     */
    private String getChar(int index) {
        if (chars == null || index < 0 || index >= chars.length)
            return null;
        return String.valueOf(chars[index]);
    }

    @Override
    public void dismiss() {
        // Clearing the field makes repeated dismiss calls do nothing.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private void onKeyClick(View v) {
        // The popup closes before the listener runs, and the listener always gets 0 as its last
        // argument.
        dismiss();
        if (mOnKeyClickListener != null) {
            String tagString = (String) v.getTag();
            mOnKeyClickListener.onKeyClick(v, tagString, 0);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The background image points toward the key involved, on both gaining and losing focus. A
        // side key that gains focus is reported as a click at once, so moving onto a letter
        // selects it and closes the popup.
        switch (v.getId()) {
            case R.id.keyboard_up:
                keyBoard_bg.setImageResource(R.mipmap.disc_up);
                break;
            case R.id.keyboard_left:
                keyBoard_bg.setImageResource(R.mipmap.disc_left);
                break;
            case R.id.keyboard_right:
                keyBoard_bg.setImageResource(R.mipmap.disc_right);
                break;
            case R.id.keyboard_down:
                keyBoard_bg.setImageResource(R.mipmap.disc_down);
                break;
        }
        if (hasFocus) {
            onKeyClick(v);
        }
    }
}
