/*
 * Network-error prompt built on BaseDialog: ignore just closes it, and reload closes it and then
 * hands it to the NetReloadListener, if one is set.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.zenrevik.sing.tv.R;

public class NetworkDialog extends BaseDialog implements View.OnClickListener {
    private NetReloadListener listener;

    public NetworkDialog(Context context) {
        super(context);
    }

    public NetworkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_layout);
        findViewById(R.id.network_ignore).setOnClickListener(this);
        findViewById(R.id.network_reload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.network_ignore:
                dismiss();
                break;
            case R.id.network_reload:
                // The listener checks the network: it reloads, or toasts and shows this again.
                dismiss();
                if(listener!=null){
                    // Passing the dialog itself lets the listener show the same instance again.
                    listener.onNetReload(this);
                }
                break;
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns the reload callback off.
     */
    public void setOnNetReloadListener(NetReloadListener listener){
        this.listener=listener;
    }

    /**
     * Callback for the reload button; it receives the dialog that was just dismissed.
     */
    public static interface NetReloadListener{
        public void onNetReload(Dialog dialog);
    }
}
