/*
 * A dialog that lets the singer review a fresh recording, adjust voice and accompaniment volume,
 * and then save or discard it, all through RecordPresenter. The presenter's callbacks may come
 * from a worker thread, so the view methods only build messages, and a Handler applies them to the
 * widgets. Saving releases the review player, starts the mix and swaps this dialog for a
 * full-screen progress dialog. The result message then closes that dialog, shows a toast and opens
 * the products screen. Focus changes on the controls mark their surrounding layouts as selected.
 */
package cn.zenrevik.sing.tv.widget.dialog.record;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.service.media.OnStateChangedListener;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.widget.CircleProgress;
import cn.zenrevik.sing.tv.widget.dialog.BasePresenterDialog;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.ToastUtils;

public class RecordReviewDialog extends BasePresenterDialog<RecordPresenter>
        implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener,
        OnStateChangedListener, IRecordReviewView {
    private ImageView mRecordPlayControllerView;
    private SeekBar mReviewRecordSeekbar, mSingerSeekbar, mAccomSeekbar;
    private TextView mReviewRecordTime, mMtvNameView;
    private View mAccompanyLayout, mSingerVolumeLayout, mPlayControllerLayout;
    private Dialog mComposeDlg;
    private onReviewListener mReviewListener;
    private CircleProgress mComposeProgressBar;
    /**
     * Message codes for the handler: mix progress, mix result, and the initial review values.
     */
    private static final int COMPOSE_PRODUCT_PROGRESS_WHAT = 2;
    private static final int COMPOSE_PRODUCT_RESULT_WHAT = 3;
    private static final int SET_REVIEW_UI_WHAT = 4;

    public RecordReviewDialog(Context context) {
        super(context, R.style.appDialog);
        getPresenter();
    }

    @Override
    protected RecordPresenter getPresenter() {
        if (mPresenter == null) {
            return new RecordPresenter(getContext(), this);
        }
        return null;
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the dialog; that must
     * be the UI thread for the widget updates to run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPOSE_PRODUCT_PROGRESS_WHAT:
                    // Progress that arrives after the compose dialog is gone is dropped.
                    if (mComposeDlg != null && mComposeDlg.isShowing()) {
                        if (mComposeProgressBar != null) {
                            mComposeProgressBar.setProgress(msg.arg1);
                        }
                    }
                    break;
                case COMPOSE_PRODUCT_RESULT_WHAT:
                    // Handled only while the compose dialog is showing; the field is nulled
                    // afterwards, so a repeated result does nothing.
                    if (mComposeDlg != null && mComposeDlg.isShowing()) {
                        mComposeDlg.dismiss();
                        mComposeDlg = null;
                        String toast;
                        // arg1 of 1 means success; a failure shows the code from arg2, for example
                        // -101 when the accompaniment is missing.
                        if (msg.arg1 == 1) {
                            toast = "保存成功";
                        } else {
                            toast = "保存失败：" + msg.arg2;
                        }
                        ToastUtils.showLongBottomToast(toast);
                        // The products screen opens after both success and failure.
                        AppNavigator.openMyProducts(mContext);
                        if (mReviewListener != null) {
                            mReviewListener.onFinish();
                        }
                    }
                    break;
                case SET_REVIEW_UI_WHAT:
                    // setProgress from code reports fromUser as false, so onProgressChanged does
                    // not feed these values back to the presenter, which gets them through
                    // reviewRecord instead.
                    if (mSingerSeekbar != null) {
                        mSingerSeekbar.setProgress(msg.arg1);
                    }
                    if (mAccomSeekbar != null) {
                        mAccomSeekbar.setProgress(msg.arg2);
                    }

                    if (mMtvNameView != null && msg.obj != null) {
                        mMtvNameView.setText((CharSequence) msg.obj);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_record_dlg_layout);
        mPlayControllerLayout = findViewById(R.id.save_record_play_controller_ly);
        mSingerVolumeLayout = findViewById(R.id.save_record_singer_volume_ly);
        mAccompanyLayout = findViewById(R.id.save_record_accompany_volume_ly);

        mReviewRecordSeekbar = (SeekBar) findViewById(R.id.save_record_seekbar);

        mReviewRecordSeekbar.setOnSeekBarChangeListener(this);
        // All three seek bars run from 0 to 100; the presenter reads the review bar as a fraction
        // and passes the volume values through toLogGain.
        mReviewRecordSeekbar.setMax(100);
        mReviewRecordTime = (TextView) findViewById(R.id.save_record_playtime);

        mSingerSeekbar = (SeekBar) findViewById(R.id.save_record_singer_volume_seekbar);
        mSingerSeekbar.setOnFocusChangeListener(this);
        mSingerSeekbar.setMax(100);
        mSingerSeekbar.setOnSeekBarChangeListener(this);

        mAccomSeekbar = (SeekBar) findViewById(R.id.save_record_accompany_volume_seekbar);
        mAccomSeekbar.setOnFocusChangeListener(this);
        mAccomSeekbar.setOnSeekBarChangeListener(this);
        mAccomSeekbar.setMax(100);
        mMtvNameView = (TextView) findViewById(R.id.save_record_mtv_name);
        View saveButton = findViewById(R.id.save_record_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReviewListener != null) {
                    mReviewListener.onRecordSaveClick();
                }
                // The player is released before mixing so that review playback stops.
                mPresenter.releaseReviewRecordPlayer();
                // The result is delivered through the handler, which only runs after this click
                // handler returns and composeDlg has shown the dialog, so even the immediate -101
                // failure finds it showing.
                mPresenter.saveRecord();
                RecordReviewDialog.this.dismiss();
                composeDlg();
            }
        });
        saveButton.requestFocus();
        findViewById(R.id.save_record_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReviewListener != null) {
                    mReviewListener.onCancelClick();
                }
                mPresenter.releaseReviewRecordPlayer();
                // Cancel discards the raw recording for good.
                mPresenter.deleteRecord();
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch can close the dialog, leaving save or cancel as the
        // only ways out.
        setCancelable(false);

        mRecordPlayControllerView = (ImageView) findViewById(R.id.save_record_play_controller);
        mRecordPlayControllerView.setOnFocusChangeListener(this);
        mRecordPlayControllerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.startOrPauseReviewRecord();
                }
            }
        });

    }

    @Override
    public void onComposeProductProcess(int stepId, int currentStep, int totalStep) {
        Message msg = mHandler.obtainMessage(COMPOSE_PRODUCT_PROGRESS_WHAT);
        //合成总进度4步
        msg.arg1 = (int) (25.0 * (currentStep - 1) / totalStep + 25.0 * stepId);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onComposeProductResult(boolean success, int result) {
        Message msg = mHandler.obtainMessage(COMPOSE_PRODUCT_RESULT_WHAT);
        if (success) {
            // The success flag travels as 1 or 0 in arg1, alongside the raw code in arg2.
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        msg.arg2 = result;
        mHandler.sendMessage(msg);
    }

    private void composeDlg() {
        View view = View.inflate(mContext, R.layout.compose_record_dlg_layout, null);
        mComposeProgressBar = (CircleProgress) view.findViewById(R.id.compose_progressbar);
        // Kept in a field so the handler can update its progress bar and dismiss it when the
        // result arrives.
        mComposeDlg = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mComposeDlg.setCanceledOnTouchOutside(false);
        mComposeDlg.setContentView(view);
        mComposeDlg.show();
    }

    @Override
    public void onReviewRecordPositionChanged(String cur, String all, float percent) {
        mReviewRecordTime.setText(cur + "/" + all);
        // The fraction is scaled to the bar's 0–100 range: for example, 0.25 becomes 25.
        mReviewRecordSeekbar.setProgress((int) (mReviewRecordSeekbar.getMax() * percent));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves act here; programmatic setProgress calls are ignored.
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.save_record_seekbar:
                    if (mPresenter != null) {
                        // For example, progress 40 of a max of 100 seeks to 0.4 of the recording.
                        float percent = (float) progress / seekBar.getMax();
                        mPresenter.seekRecordTo(percent);
                    }
                    break;
                case R.id.save_record_singer_volume_seekbar:
                    if (mPresenter != null) {
                        mPresenter.setSingerVolume(progress);
                    }
                    break;
                case R.id.save_record_accompany_volume_seekbar:
                    if (mPresenter != null) {
                        mPresenter.setAccompanyVolume(progress);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setReviewListener(onReviewListener reviewListener) {
        mReviewListener = reviewListener;
    }

    public void startReviewRecord(CompatMtv mtv, int progressSinger, int progressAccom) {
        // Widget values go through the handler, which null-checks each view before touching it.
        Message msg = mHandler.obtainMessage(SET_REVIEW_UI_WHAT);
        msg.arg1 = progressSinger;
        msg.arg2 = progressAccom;
        if (mtv != null)
            msg.obj = mtv.getName();
        mHandler.sendMessage(msg);
        // Must come before reviewRecord, which needs the accompaniment file that this call
        // resolves.
        mPresenter.setCurrentMtv(mtv);
        mPresenter.reviewRecord(progressSinger, progressAccom, this);
    }

    @Override
    public void onStateChanged(PlaybackState state) {
        if (mRecordPlayControllerView != null) {
            if (PlaybackState.Active == state) {
                mRecordPlayControllerView.setImageResource(R.drawable.pause_mtv_selector);
            } else {
                mRecordPlayControllerView.setImageResource(R.drawable.play_mtv_selector);
            }
        }
    }

    /**
     * Hooks for the host: the two button clicks, and onFinish once the mix result has been shown.
     */
    public interface onReviewListener {
        void onRecordSaveClick();

        void onCancelClick();

        void onFinish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Highlights the layout around the focused control and clears the highlight when focus
        // leaves.
        switch (v.getId()) {
            case R.id.save_record_play_controller:
                mPlayControllerLayout.setSelected(hasFocus);
                break;
            case R.id.save_record_singer_volume_seekbar:
                mSingerVolumeLayout.setSelected(hasFocus);
                break;
            case R.id.save_record_accompany_volume_seekbar:
                mAccompanyLayout.setSelected(hasFocus);
                break;
        }
    }
}
