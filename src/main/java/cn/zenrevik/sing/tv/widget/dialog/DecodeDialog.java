/*
 * Lets the user switch the SYSDECODE_OPEN preference: onCreate sets the radio button from the
 * stored value, which defaults to false, and the submit button writes the button's checked state
 * back and closes the dialog. Leaving any other way, such as the back key that setCancelable
 * allows, stores nothing.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;

public class DecodeDialog extends Dialog{

    public DecodeDialog(Context context) {
        this(context, 0);
    }

    public DecodeDialog(Context context, int themeResId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decode_dialog_layout);
        setCancelable(true);
        boolean decodeOpen=PrefUtils.getBoolean(getContext(), "SYSDECODE_OPEN", false);
        final RadioButton decode_open=(RadioButton)findViewById(R.id.decode_open);
        decode_open.setChecked(decodeOpen);
        View decode_submit=findViewById(R.id.decode_submit);
        // Focus starts on the submit button, so a single confirm key press saves the current
        // choice.
        decode_submit.requestFocus();
        decode_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putBoolean(getContext(), "SYSDECODE_OPEN", decode_open.isChecked());
                dismiss();
            }
        });
    }
}
