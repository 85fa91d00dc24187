/*
 * Plays back a raw vocal recording together with the current song's accompaniment so the singer
 * can review it, and mixes the two into a saved product. setCurrentMtv resolves the accompaniment
 * file, and reviewRecord builds a DecodeRawPlayer and forwards its positions to the view. The
 * volume, seek and pause calls act on that player only while it exists. saveRecord runs
 * ComposeProductTask on its own thread; the task reads the same stored volumes and the duration
 * captured at review time, mixes through AudioLogic, deletes the raw file on success and inserts a
 * KSingLocalRecord. releaseReviewRecordPlayer, which also runs on detach, stops and drops the
 * player, after which the player-bound calls do nothing.
 */
package cn.zenrevik.sing.tv.widget.dialog.record;

import android.content.Context;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.TimeFormatter;
import cn.zenrevik.sing.logic.AudioLogic;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.presenter.BasePresenter;
import cn.zenrevik.sing.service.media.DecodeRawPlayer;
import cn.zenrevik.sing.service.media.OnPositionChangedListener;
import cn.zenrevik.sing.service.media.OnStateChangedListener;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.database.KSingLocalRecordHelper;

import java.io.File;

public class RecordPresenter extends BasePresenter<IRecordReviewView>
        implements OnPositionChangedListener {
    private File mAccompanyFile;
    private DecodeRawPlayer mDecodeRawPlayer;
    /**
     * Name of the raw recording inside the record directory; review, delete and save all read this
     * same file.
     */
    private static final String RECORD_RAW_FILE = "record.raw";
    /**
     * These gains are reused by the mix in ComposeProductTask, so whatever was last applied during
     * review is what gets saved.
     */
    private float mSingerVolume = 1.0f;
    private float mAccompanyVolume = 1.0f;
    /**
     * Length reported by the player once review starts; it stays 0 if review never began, which
     * disables seeking and is stored as the product duration.
     */
    private long mRecordDuration;
    private long mComposeTime;
    private CompatMtv mCurrentMtv;


    public RecordPresenter(Context context, IRecordReviewView iView) {
        super(context, iView);
    }

    public void startOrPauseReviewRecord() {
        if (mDecodeRawPlayer != null) {
            // Any state other than Active, whether paused or not yet started, resumes playback.
            if (mDecodeRawPlayer.state == OnStateChangedListener.PlaybackState.Active) {
                mDecodeRawPlayer.pause();
            } else {
                mDecodeRawPlayer.play();
            }
        }
    }

    public void seekRecordTo(float percent) {
        // A zero duration means review never started. The seek target is that fraction of the
        // total: for example, 0.25 of 200000 gives 50000, truncated to int.
        if (mDecodeRawPlayer != null && mRecordDuration > 0) {
            float rawSeek = mRecordDuration * percent;
            mDecodeRawPlayer.seekTo((int) rawSeek);
        }
    }

    /**
     * Must run before reviewRecord or saveRecord, which both need the accompaniment file resolved
     * here. With no song there is none.
     */
    public void setCurrentMtv(CompatMtv mtv) {
        mCurrentMtv = mtv;
        mAccompanyFile = mCurrentMtv != null ? VideoCacheMgr.getBackupFile(mCurrentMtv.rid) : null;
    }

    /**
     * 设置人声音量
     */
    public void setSingerVolume(int progress) {
        // With no player the slider move is ignored and the stored gain is left as it was, so the
        // saved mix keeps the earlier value.
        if (mDecodeRawPlayer != null) {
            mSingerVolume = AudioLogic.toLogGain(progress);
            // setVolume drives the voice track here, while setGain drives the accompaniment in the
            // method below.
            mDecodeRawPlayer.setVolume(mSingerVolume);
        }
    }

    /**
     * 设置伴奏音量
     */
    public void setAccompanyVolume(int progress) {
        if (mDecodeRawPlayer != null) {
            mAccompanyVolume = AudioLogic.toLogGain(progress);
            mDecodeRawPlayer.setGain(mAccompanyVolume);
        }
    }

    public void reviewRecord(int singer, int accomp, OnStateChangedListener onStateChangedListener) {
        File recordFile = getRecordFile();
        // Review is skipped silently when either input is missing; the player then stays null and
        // every player-bound call becomes a no-op.
        if (!recordFile.exists() || !accompanyFileExists()) {
            return;
        }
        mSingerVolume = AudioLogic.toLogGain(singer);
        mAccompanyVolume = AudioLogic.toLogGain(accomp);
        mDecodeRawPlayer = new DecodeRawPlayer(-1L, 0, 0);
        // Listeners are attached before prepare and play so that the first state and position
        // changes reach the dialog.
        mDecodeRawPlayer.setStateChangedListener(onStateChangedListener);
        mDecodeRawPlayer.setPositionChangedListener(this);
        mDecodeRawPlayer.setDecodePath(mAccompanyFile.getAbsolutePath());
        mDecodeRawPlayer.setVolume(mSingerVolume);
        mDecodeRawPlayer.setGain(mAccompanyVolume);
        mDecodeRawPlayer.prepare(recordFile.getAbsolutePath());
        mDecodeRawPlayer.play();
        // The duration is read once, after play; it feeds seeking, the time label and the saved
        // record.
        mRecordDuration = mDecodeRawPlayer.getDuration();
        Log2.error("RecordPresenter", "RecordPresenter reviewRecord singerVolume: "
                + mSingerVolume + ",accomVolume: " + mAccompanyVolume);
    }

    public File getRecordFile() {
        return DirectoryManager.getFile(AppDirectories.recordKey, RECORD_RAW_FILE);
    }


    @Override
    public void onPositionChanged(long position) {
        // Fraction of the whole for the dialog's seek bar: for example, position 30000 of 120000
        // gives 0.25.
        float percent = (float) position / mRecordDuration;
        String current = TimeFormatter.formatTime(position);
        String all = TimeFormatter.formatTime(mRecordDuration);
        // Updates stop reaching the view once the player has been released and set to null.
        if (mDecodeRawPlayer != null) {
            mView.onReviewRecordPositionChanged(current, all, percent);
        }
    }

    public void deleteRecord() {
        File recordFile = getRecordFile();
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
    }

    public void releaseReviewRecordPlayer() {
        if (mDecodeRawPlayer != null) {
            // Nulling the field afterwards is what turns the volume, seek and pause calls into
            // no-ops.
            mDecodeRawPlayer.stop();
            mDecodeRawPlayer.release();
            mDecodeRawPlayer = null;
        }
    }

    /**
     * Mixing runs on a new thread, so every view callback from ComposeProductTask arrives off the
     * UI thread. Without the accompaniment the save fails at once, as a missing file (-101).
     */
    public void saveRecord() {
        if (accompanyFileExists()) {
            new Thread(new ComposeProductTask()).start();
        } else {
            mView.onComposeProductResult(false, -101);
        }
    }

    private boolean accompanyFileExists() {
        return mAccompanyFile != null && mAccompanyFile.exists();
    }

    class ComposeProductTask implements AudioLogic.ProcessListener, Runnable {
        // Taken when the task is made: closing the review dialog detaches this presenter.
        private final IRecordReviewView view = mView;

        @Override
        public void run() {
            // The accompaniment is checked again on the worker thread; if it is gone here, the
            // task ends without calling the view.
            if (accompanyFileExists()) {
                mComposeTime = System.currentTimeMillis();
                // The output name is derived from the compose time and the song id, with "0" used
                // when there is no song.
                String originFileName = KSingLocalRecord.getComposeProductName(
                        mComposeTime, mCurrentMtv != null ? mCurrentMtv.rid : "0");
                File output = DirectoryManager.getFile(AppDirectories.recordKey, originFileName);
                File input = getRecordFile();
                AudioLogic audioLogic = new AudioLogic();
                audioLogic.setVoiceVolume(mSingerVolume);
                audioLogic.setAccompVolume(mAccompanyVolume);
                Log2.error("RecordPresenter", "RecordPresenter ComposeProductTask singerVolume: "
                        + mSingerVolume + ",accomVolume: " + mAccompanyVolume);
                audioLogic.setProgressListener(this);
                int result = audioLogic.exportMix(mAccompanyFile.getAbsolutePath(), input.getAbsolutePath(), output.getAbsolutePath());
                // 0 means success; any other value is passed straight to the view as the failure
                // code.
                if (result == 0) {
                    // The raw recording is removed only after a successful mix, so a failed save
                    // leaves it in place.
                    input.delete();
                    KSingLocalRecord item = new KSingLocalRecord();
                    item.compoundTime = mComposeTime;
                    item.duration = mRecordDuration;
                    item.file = output.getAbsolutePath();
                    if (mCurrentMtv != null) {
                        item.rid = mCurrentMtv.rid;
                        item.name = mCurrentMtv.name;
                        item.artistName = mCurrentMtv.artist;
                    } else {
                        item.rid = "0";
                        item.name = "";
                        item.artistName = "";
                    }
                    // The record is stored before the view is told of success.
                    KSingLocalRecordHelper.insert(item);
                    view.onComposeProductResult(true, result);
                } else {
                    view.onComposeProductResult(false, result);
                }
            }
        }

        @Override
        public void onProcess(int stepId, int currentStep, int totalStep) {
            // Runs on the mixing thread; the dialog hands it on to its handler.
            view.onComposeProductProcess(stepId, currentStep, totalStep);
        }
    }

    @Override
    public void onDetachView() {
        super.onDetachView();
        // Stops playback when the view goes away, so the review audio does not outlive the dialog.
        releaseReviewRecordPlayer();
    }
}
