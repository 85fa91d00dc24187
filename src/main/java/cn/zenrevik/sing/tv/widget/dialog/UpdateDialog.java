/*
 * Shows update notes from an UpdateInfo and offers to ignore it or start an APK download. onCreate
 * and goUpdate both read mUpdateInfo, so the dialog needs the constructor that takes an
 * UpdateInfo.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.UpdateInfo;
import cn.zenrevik.sing.utils.ApkDownloader;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private UpdateInfo mUpdateInfo;

    public UpdateDialog(Context context, UpdateInfo updateInfo) {
        super(context);
        this.mUpdateInfo = updateInfo;
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_layout);
        TextView updateInfoText = (TextView) findViewById(R.id.update_info);
        Button ignoreButton = (Button) findViewById(R.id.update_ignore);
        ignoreButton.setOnClickListener(this);
        findViewById(R.id.update_go).setOnClickListener(this);

        // A forced update hides Ignore, leaving the update button and the back key as ways out.
        if (mUpdateInfo.isForceUpdate()) {
            ignoreButton.setVisibility(View.GONE);
        }

        String[] updateInfo = mUpdateInfo.getUpdateInfo();
        if (updateInfo != null && updateInfo.length > 0) {
            // Each note line gets a trailing newline, so {"a","b"} shows as "a\nb\n"; a null or
            // empty array keeps the layout's own text.
            String info = "";
            for (int i = 0; i < updateInfo.length; i++) {
                info += updateInfo[i] + "\n";
            }

            updateInfoText.setText(info);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_ignore:
                dismiss();
                break;
            case R.id.update_go:
                goUpdate();
                break;

            default:
                break;
        }
    }

    private void goUpdate() {
        // The dialog closes first, then the download starts with the URL and version code from
        // UpdateInfo.
        dismiss();
        ApkDownloader downloader = new ApkDownloader(getContext(), mUpdateInfo.getUpdateUrl(),
                mUpdateInfo.getVersionCode());
        downloader.startDownload();
    }
}
