/*
 * Shows a download's progress as a circle and a speed label, fed by the caller through
 * onProgressChange. Back and outside taps do not close it; the back key instead opens a
 * confirmation whose exit choice asks the presenter to stop the download.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.sing.mode.MediaDownloader;
import cn.zenrevik.sing.presenter.PlaybackPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.widget.CircleProgress;
import cn.zenrevik.sing.utils.DialogUtils;

import java.math.BigDecimal;

public class DownLoadDialog extends Dialog {
    private CircleProgress donutProgress;
    private TextView speed_text;
    private PlaybackPresenter mPresenter;

    public DownLoadDialog(Context context, PlaybackPresenter presenter) {
        // The presenter is set after the chained constructor; with the two-argument constructor it
        // stays null and the exit choice does nothing.
        this(context, 0);
        this.mPresenter = presenter;
    }

    public DownLoadDialog(Context context, int themeResId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);
        donutProgress = (CircleProgress) findViewById(R.id.download_progress);
        speed_text = (TextView) findViewById(R.id.speed);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void onProgressChange(MediaDownloader.DownloadProgress progress) {
        donutProgress.setProgress(progress.getPercent());
        float speed = progress.getSpeed();
        String text = speed + "KB/S";
        // Speed is in KB/s; above 1024 it is shown in MB/s rounded half-up to two decimals, e.g.
        // 1536 gives 1.5MB/S while exactly 1024 stays 1024.0KB/S.
        if (speed > 1024) {
            BigDecimal bd = new BigDecimal(speed / 1024);
            float res = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            text = res + "MB/S";
        }
        speed_text.setText(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DialogUtils.showExitDialog(getContext(), "确认退出下载", "退出", "继续下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPresenter != null) {
                            mPresenter.stopDownload();
                        }
                    }
                }, null, 1);
                break;
        }
        // Because the dialog is not cancelable, passing back to the superclass does not close it;
        // only the confirmation decides.
        return super.onKeyDown(keyCode, event);
    }
}
