/*
 * Two static helpers that build, show and return dialogs. showConfirmDialog uses a stock
 * AlertDialog whose cancel and confirm buttons both dismiss it, with confirm then forwarding to
 * the caller's listener. showExitDialog shows a fullscreen translucent AlertDialog, swaps in a
 * custom layout, fills its prompt and button texts, wires both buttons to dismiss then call
 * optional listeners, and picks the initially focused button from flag; any exception is logged
 * and null is returned.
 */
package cn.zenrevik.sing.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.tv.R;

public class DialogUtils {

    public static Dialog showConfirmDialog(Context context, String msg,
            final DialogInterface.OnClickListener confirmClickListener) {

        AlertDialog confirmDialog = new AlertDialog.Builder(
                context).create();
        confirmDialog.setTitle("");
        confirmDialog.setMessage(msg);
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissal happens before the callback, so the listener runs with the
                        // dialog already closing.
                        dialog.dismiss();
                        if(confirmClickListener!=null){
                            confirmClickListener.onClick(dialog, which);
                        }
                    }
                });
        // Back key cancels the dialog, but touches outside it do not.
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        return confirmDialog;
    }

    public static Dialog showExitDialog(Context context, String message,
            String ok, String cancel, final OnClickListener okListener,
            final OnClickListener cancelListener, final int flag) {
        Dialog dialog = null;
        try {
            final AlertDialog exitDialog = new AlertDialog.Builder(context,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                    .create();
            // Shown first so the layout set next replaces the default AlertDialog content and
            // findViewById can find the custom views.
            exitDialog.show();
            exitDialog.getWindow().setContentView(R.layout.custom_alert_dialog);
            TextView tv_prompt = (TextView) exitDialog.getWindow().findViewById(
                    R.id.tvPlayControllerExitPrompt);
            tv_prompt.setText(message);
            TextView bt_ok = (TextView) exitDialog.getWindow().findViewById(
                    R.id.btPlayControllerExitOk);
            // A null text keeps whatever label the layout defines.
            if (null != ok) {
                bt_ok.setText(ok);
            }
            bt_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    if (null != okListener) {
                        okListener.onClick(v);
                    }
                }
            });

            TextView bt_cancel = (TextView) exitDialog.getWindow().findViewById(
                    R.id.btPlayControllerExitCancel);
            if (null != cancel) {
                bt_cancel.setText(cancel);
            }
            bt_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    if (null != cancelListener) {
                        cancelListener.onClick(v);
                    }

                }
            });
            // A flag of 1 focuses the OK button; any other value focuses cancel, which matters for
            // key navigation.
            if (flag == 1) {
                bt_ok.requestFocus();
            } else {
                bt_cancel.requestFocus();
            }
            dialog = exitDialog;
        } catch (Exception e) {
            Log2.logTest("show exit dialog error");
        }
        return dialog;
    }
}
