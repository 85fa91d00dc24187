/*
 * Base dialog that always uses the translucent, title-less fullscreen theme and calls an init hook
 * while it is being constructed.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context,int themeResId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        init();
    }

    public void init() {

    }
}
