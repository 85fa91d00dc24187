/*
 * Fullscreen dialog showing an animated loading image. showLoading shows the dialog if needed and
 * starts the animation; detaching from the window stops it.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import cn.zenrevik.sing.tv.R;

public class LoadingDialog extends Dialog {
    private AnimationDrawable loadingDrawable;

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        ImageView ivLoading = (ImageView) findViewById(R.id.loading_image);
        ivLoading.setImageResource(R.drawable.loading_anim);
        // The cast needs R.drawable.loading_anim to resolve to an AnimationDrawable; the field is
        // null until the first show runs onCreate.
        loadingDrawable = (AnimationDrawable) ivLoading.getDrawable();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
        // show runs onCreate on the first call, so loadingDrawable is set by the time start is
        // reached.
        loadingDrawable.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
        }
    }
}
