/*
 * Common base for the app's activities. It stores the activity as its own context in onCreate and
 * reports every resume and pause to Umeng analytics, adding page start and end events only after a
 * subclass has named the page with setPageName. checkNetwork shows a dialog when offline, and its
 * reload button calls the overridable reloadData hook once the network is back. When debugFocus is
 * set, each key press logs the focused view 200 ms later.
 */
package cn.zenrevik.sing.tv.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import cn.zenrevik.sing.tv.widget.dialog.NetworkDialog;
import cn.zenrevik.sing.utils.NetworkChecker;
import cn.zenrevik.sing.utils.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import cn.zenrevik.sing.base.log.Log2;

public class BaseActivity extends AppCompatActivity {
    /**
     * getClass() returns the runtime subclass, so this holds the concrete activity's name rather
     * than BaseActivity.
     */
    protected String className = getClass().getName();
    protected Context context;
    private boolean debugFocus = false;
    private String pageName = "BaseActivity";
    /**
     * Stays false until setPageName runs, so unnamed pages send only the generic onResume and
     * onPause events.
     */
    private boolean pageTracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkNetwork and its reload callback read this field, so they must not run before
        // onCreate.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pageTracking) {
            MobclickAgent.onPageStart(pageName);
        }
        MobclickAgent.onResume(this);
    }

    /**
     * Does nothing when the network is available. On reload, if the device is still offline, a
     * bottom toast appears and the dialog is shown again so the user can retry. Otherwise the
     * dialog closes and reloadData runs.
     */
    protected void checkNetwork() {
        if (!NetworkChecker.isNetworkAvailable(context)) {
            final NetworkDialog networkDialog = new NetworkDialog(this);
            networkDialog.setOnNetReloadListener(new NetworkDialog.NetReloadListener() {
                @Override
                public void onNetReload(Dialog dialog) {
                    if (NetworkChecker.isNetworkAvailable(context)) {
                        dialog.dismiss();
                        reloadData();
                    } else {
                        ToastUtils.showBottomToast("无网络");
                        dialog.show();
                    }
                }
            });
            networkDialog.show();
        }
    }

    /**
     * Empty hook that subclasses override to fetch their data again after the network dialog
     * confirms connectivity.
     */
    protected void reloadData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageTracking) {
            MobclickAgent.onPageEnd(pageName);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (debugFocus) {
            // The 200 ms delay lets the focus move caused by this key finish first. Results are
            // observed on the main thread because getCurrentFocus reads view state. The key is
            // passed to super either way.
            Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    View viewFocus = getCurrentFocus();
                    if (viewFocus != null) {
                        Log2.error("viewFocus", viewFocus.toString());
                    }
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Call this before the first onResume, for example in onCreate, so that onPageStart already
     * uses the new name instead of the default.
     */
    protected void setPageName(String pageName) {
        this.pageTracking = true;
        this.pageName = pageName;
    }
}
