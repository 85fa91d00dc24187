/*
 * Shows accompaniment and microphone seek bars whose volumes are stored as floats under
 * ACCOM_VOLUME and MIC_VOLUME, and pushes each change to an optional listener. Volumes are read in
 * the constructor and turned into bar progress in onCreate; every progress change, whether from
 * touch, keys or the increment methods, goes through onProgressChanged into setAccompanyVolume or
 * setMicVolume, which save, notify, refresh the number label and restart the idle timer. A Handler
 * dismisses the dialog after 8 seconds without a change, and dismiss and detach remove its pending
 * message.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;

public class PlayVolumeDialog extends Dialog implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The what code of the single delayed close message.
     */
    private static final int HIDE_VOLUME_DIALOG_WHAT = 1;
    /**
     * Idle time in milliseconds before the dialog closes itself.
     */
    private static final int HIDE_VOLUME_DIALOG_DURATION = 8000;

    private View mAccompanyBkView;
    private View mMicrophoneBkView;
    private SeekBar mAccompanySeekBar;
    private SeekBar mMicrophoneSeekBar;
    private TextView mAccompanyPrompt;
    private TextView mMicrophonePrompt;

    /**
     * Kept as progress times 0.01, so bar progress 80 gives 0.8.
     */
    private float mAccompVolume;
    private float mMicrophoneVolume;

    private onVolumeChangeListener mVolumeChangeListener;

    /**
     * 构造
     *
     * @param context
     */
    public PlayVolumeDialog(Context context) {
        super(context, R.style.appDialog);
        // Volumes are read once here, not on each show; later the fields hold whatever the bars
        // last set.
        initData();
    }

    private void initData() {
        mAccompVolume = PrefUtils.getFloat(getContext(), "ACCOM_VOLUME", 0.8f);
        mMicrophoneVolume = PrefUtils.getFloat(getContext(), "MIC_VOLUME", 0.8f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjust_volume_dlg_layout);

        // Wraps the window to its content instead of the theme's size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.volume_dialog_anim);
        mAccompanyBkView = findViewById(R.id.accompany_volume_bk);
        mMicrophoneBkView = findViewById(R.id.microphone_volume_bk);

        // Only touch mode gets a close button; otherwise it is hidden and the idle timer or back
        // key closes the dialog.
        if (AppContext.touchMode) {
            findViewById(R.id.volume_controller_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            findViewById(R.id.volume_controller_close).setVisibility(View.GONE);
        }

        /**
         * 初始化伴奏音量控制
         */
        mAccompanySeekBar = (SeekBar) findViewById(R.id.accompany_volume_seekbar);
        mAccompanySeekBar.setOnSeekBarChangeListener(this);
        mAccompanySeekBar.setOnFocusChangeListener(this);
        mAccompanyPrompt = (TextView) findViewById(R.id.accompany_volume_prompt);

        /**
         * 初始化麦克风音量控制
         */
        mMicrophoneSeekBar = (SeekBar) findViewById(R.id.micorphone_volume_seekbar);
        mMicrophoneSeekBar.setOnSeekBarChangeListener(this);
        mMicrophoneSeekBar.setOnFocusChangeListener(this);
        mMicrophonePrompt = (TextView) findViewById(R.id.microphone_volume_prompt);

        /**
         * 设置初始化音量
         */
        int progress = (int) (mAccompVolume * mAccompanySeekBar.getMax());
        mAccompanySeekBar.setProgress(progress);
        mAccompanyPrompt.setText(String.valueOf(progress));

        progress = (int) (mMicrophoneVolume * mMicrophoneSeekBar.getMax());
        mMicrophoneSeekBar.setProgress(progress);
        mMicrophonePrompt.setText(String.valueOf(progress));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Leaves no close message queued once the dialog is gone.
                mHandler.removeMessages(HIDE_VOLUME_DIALOG_WHAT);
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the idle timer at every show, even if the user never touches a bar.
        sendHideVolumeDialogMessage();
    }

    /**
     * 延迟关闭音量设置dialog
     */
    private void sendHideVolumeDialogMessage() {
        // Removing before sending keeps a single pending message, so every change pushes the
        // close back a full 8 seconds.
        if (null != mHandler) {
            mHandler.removeMessages(HIDE_VOLUME_DIALOG_WHAT);
            mHandler.sendEmptyMessageDelayed(HIDE_VOLUME_DIALOG_WHAT, HIDE_VOLUME_DIALOG_DURATION);
        }
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_VOLUME_DIALOG_WHAT:
                    // The isShowing check makes a late message harmless if the dialog was already
                    // closed.
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mHandler) {
            mHandler.removeMessages(HIDE_VOLUME_DIALOG_WHAT);
        }
    }

    /**
     * 设置伴奏音量
     *
     * @param progress
     */
    private void setAccompanyVolume(int progress) {
        // Each progress step is 0.01, so progress 65 stores 0.65; the value is saved on every
        // step, not only when the dialog closes.
        mAccompVolume = progress * 0.01f;
        PrefUtils.putFloat(getContext(), "ACCOM_VOLUME", mAccompVolume);
        if (mVolumeChangeListener != null) {
            mVolumeChangeListener.onAccompChange(mAccompVolume);
        }
        mAccompanyPrompt.setText(String.valueOf(progress));
        sendHideVolumeDialogMessage();
    }

    /**
     * 设置麦克风音量
     *
     * @param progress
     */
    private void setMicVolume(int progress) {
        mMicrophoneVolume = progress * 0.01f;
        PrefUtils.putFloat(getContext(), "MIC_VOLUME", mMicrophoneVolume);
        if (mVolumeChangeListener != null) {
            mVolumeChangeListener.onMicrophoneChange(mMicrophoneVolume);
        }
        mMicrophonePrompt.setText(String.valueOf(progress));
        sendHideVolumeDialogMessage();
    }

    /**
     * fromUser is not checked, so programmatic changes from onCreate and the increment methods
     * also save, notify and reset the timer.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.micorphone_volume_seekbar:
                setMicVolume(progress);
                break;
            case R.id.accompany_volume_seekbar:
                setAccompanyVolume(progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused bar's row background is marked selected, so the highlight follows focus.
        switch (v.getId()) {
            case R.id.micorphone_volume_seekbar:
                mMicrophoneBkView.setSelected(hasFocus);
                break;
            case R.id.accompany_volume_seekbar:
                mAccompanyBkView.setSelected(hasFocus);
                break;
            default:
                break;
        }
    }

    /**
     * 设置伴奏音量、麦克风音量，显示焦点
     *
     * @param focusType 1: 麦克风音量；2: 伴奏音量
     */
    public void setVolumeSelect(int focusType) {
        // The null checks make calls before onCreate do nothing, since the bars are only found
        // there.
        switch (focusType) {
            case 1:
                if (mMicrophoneSeekBar != null) {
                    mMicrophoneSeekBar.requestFocus();
                }
                break;
            case 2:
                if (mAccompanySeekBar != null) {
                    mAccompanySeekBar.requestFocus();
                }
                break;
            default:
                break;
        }
    }

    public void setVolumeChangeListener(onVolumeChangeListener listener) {
        this.mVolumeChangeListener = listener;
    }

    /**
     * Both callbacks get the new volume after it has been stored.
     */
    public interface onVolumeChangeListener {
        public void onMicrophoneChange(float microphoneVolume);

        public void onAccompChange(float accompVolume);
    }

    /**
     * 调整麦克风音量
     *
     * @param step 调整的步进值
     */
    public void incrementSingerVolume(int step) {
        if (mMicrophoneSeekBar != null) {
            // Focus moves first so the row highlight follows the bar being changed.
            if (!mMicrophoneSeekBar.hasFocus()) {
                mMicrophoneSeekBar.requestFocus();
            }
            // SeekBar clamps the result to 0..max, so step 5 at progress 98 of 100 ends at 100; a
            // real change then saves, notifies and resets the timer through onProgressChanged.
            mMicrophoneSeekBar.incrementProgressBy(step);
        }
    }

    /**
     * 调整伴奏音量
     *
     * @param step 调整的步进值
     */
    public void incrementAccompanyVolume(int step) {
        if (mAccompanySeekBar != null) {
            if (!mAccompanySeekBar.hasFocus()) {
                mAccompanySeekBar.requestFocus();
            }
            // Same path as the microphone bar, ending in setAccompanyVolume.
            mAccompanySeekBar.incrementProgressBy(step);
        }
    }

}
