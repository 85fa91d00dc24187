/*
 * Shows a fullscreen feedback layout that closes on the back key or, in touch mode, on the back
 * image.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.tv.R;

public class UserFeedbackDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public UserFeedbackDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses on key down, and the event is still passed on to the base Dialog
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_user_feedback);

        // Outside touch mode the back image is INVISIBLE, keeping its space, and the back key
        // closes the dialog instead.
        if (!AppContext.touchMode) {
            findViewById(R.id.bar_back_image).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.bar_back_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {

    }

}
