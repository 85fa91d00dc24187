/*
 * Runs the full-screen karaoke playback screen. It builds one of two video view types, based on a
 * stored preference, and asks the PlaybackPresenter to play the song from the saved state or the
 * intent. Presenter callbacks (openVideo, loadNextSong, download, record and proxy events) are
 * reflected in the controller bar, song names and dialogs. Commands arrive as EventBus Message
 * objects in onEventMainThread and map onto play/pause, track switching, volume and song changes,
 * while postEvent and postPlayState broadcast the screen's own state back. A private Handler
 * carries the delayed work: hiding the controller, restoring accompaniment volume, debouncing song
 * switches and pausing or resuming around proxy buffering.
 */
package cn.zenrevik.sing.tv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.base.utils.RepeatHandler;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.base.utils.TimeFormatter;
import cn.zenrevik.sing.mode.MediaDownloader;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.PlaybackPresenter;
import cn.zenrevik.sing.tv.App;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.fragment.MiniDialogFragment;
import cn.zenrevik.sing.tv.iviews.PlaybackView;
import cn.zenrevik.sing.tv.media.ServerConfig;
import cn.zenrevik.sing.tv.widget.BadgeView;
import cn.zenrevik.sing.tv.widget.BaseVideoView;
import cn.zenrevik.sing.tv.widget.KwVideoView;
import cn.zenrevik.sing.tv.widget.RecordStateListener;
import cn.zenrevik.sing.tv.widget.SystemVideoView;
import cn.zenrevik.sing.tv.widget.dialog.BaseDialog;
import cn.zenrevik.sing.tv.widget.dialog.DownLoadDialog;
import cn.zenrevik.sing.tv.widget.dialog.PlaySettingDialog;
import cn.zenrevik.sing.tv.widget.dialog.PlayVolumeDialog;
import cn.zenrevik.sing.tv.widget.dialog.record.RecordReviewDialog;
import cn.zenrevik.sing.utils.DialogUtils;
import cn.zenrevik.sing.utils.ToastUtils;
import cn.zenrevik.sing.utils.UmengStats;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayActivity extends BasePresenterActivity implements View.OnFocusChangeListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, PlaybackView, RecordStateListener {
    // layout views
    private TextView currentMtvNameText;
    /**
     * Shows the queue entry after the current one, or a fallback text when the queue has none.
     */
    private TextView nextMtvNameText;
    /**
     * Controller bar whose VISIBLE or INVISIBLE state decides what the key, touch and click
     * handlers do, so every visibility check compares against VISIBLE.
     */
    private View controllerLayout;
    /**
     * onPrepared sets its maximum to the player duration, so progress is a playback position in
     * the player's own unit and a finished drag can seek straight to it.
     */
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView stateButton, trackButton, recordButton, orderButton;
    private BadgeView badgeView;
    /**
     * 视频控件
     */
    private BaseVideoView videoView;
    /**
     * Last position read by progressRunnable. openVideo resets it to 0, and onPrepared seeks to it
     * only when it is positive.
     */
    private long seekPosition;
    /**
     * Set only after the presenter confirms startRecording, and cleared when a recording is
     * abandoned, saved or cancelled; the record button uses it to choose between opening the
     * review and starting a new recording.
     */
    private boolean recording;

    private FragmentManager fragmentManager;
    private View waitingLayout;
    /**
     * Repeats progressRunnable every 500 once a video is prepared; openVideo and onDestroy stop
     * it.
     */
    private RepeatHandler progressTimer = new RepeatHandler();
    /**
     * Time of the last accepted right-key press while the controller is hidden; presses 500 ms or
     * less after it are ignored.
     */
    private long lastSwitchTime;
    /**
     * Becomes true when the first right-key press shows the hint toast; the next accepted press
     * switches the song and clears it.
     */
    private boolean switchSongPending;
    private ImageView backgroundImage;
    /**
     * Track applied when a video is prepared: 1 for original singing and 2 for accompaniment, as
     * the switchAudioTrack toasts show. openVideo reloads it from the mtv_ori_accomp preference.
     */
    private int audioTrack = 1;
    private LinearLayout songInfoLayout;

    /**
     * Built on first use and then reused; its listener keeps accompVolume and micVolume current.
     */
    private PlayVolumeDialog volumeDialog;
    private RecordReviewDialog reviewDialog;
    /**
     * Levels read from preferences with a default of 0.8; showRecordReview turns them into
     * percentages, so 0.8 becomes 80.
     */
    private float micVolume;
    private float accompVolume;
    /**
     * Non-null while a download dialog is open; startRecording refuses another download while it
     * is set, and the back key asks before stopping the download.
     */
    private DownLoadDialog downloadDialog;
    private boolean autoPaused;

    /**
     * Delegates to getPresenter, so the base class and this activity share one lazily built
     * PlaybackPresenter.
     */
    @Override
    protected IPresenter createPresenter() {
        return getPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("播放页");
        setContentView(R.layout.activity_playback);

        initVideoView();
        initViews();
        fragmentManager = getSupportFragmentManager();

        // The guard is needed because EventBus throws if an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The saved state is read first, so after recreation the song the presenter was playing,
        // stored by onSaveInstanceState, wins over the one in the launching intent.
        CompatMtv mtv = null;
        if (savedInstanceState != null) {
            mtv = (CompatMtv) savedInstanceState.getSerializable("mtv");
        }
        if (mtv == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mtv = (CompatMtv) intent.getSerializableExtra("mtv");
            }
        }

        if (mtv == null) {
            finish();
        }

        // initViews has already built the presenter through getPresenter. loadNextSong writes into
        // text views found by initViews, so it must run after it, and it shows the names before
        // playMtv starts the song.
        if (presenter != null) {
            loadNextSong(mtv);
            getPresenter().playMtv(mtv);
        }

        // playScreenOpen stays true while this activity is alive. onDestroy and confirmExit clear it.
        App.playScreenOpen = true;
    }

    /**
     * Stores the presenter's current song under the same "mtv" key that onCreate checks first.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CompatMtv mtv = getPresenter().getCurrentMtv();
        outState.putSerializable("mtv", mtv);
    }

    /**
     * Finds and wires the controller views. Each focusable control shares clickListener and this
     * focus listener; a new button needs both, plus a case in onFocusChange and clickListener, to
     * take part in focus memory and auto-hiding.
     */
    private void initViews() {
        currentMtvNameText = (TextView) findViewById(R.id.tvCurrentMtvName);
        nextMtvNameText = (TextView) findViewById(R.id.tvNextMtvName);
        waitingLayout = findViewById(R.id.llPlayWaiting);
        controllerLayout = findViewById(R.id.ll_playback_controller);
        progressSeekBar = (SeekBar) findViewById(R.id.sbPlaybackProgessSeekBar);
        progressSeekBar.setOnSeekBarChangeListener(this);
        currentTimeText = (TextView) findViewById(R.id.tvPlaybackCurrentTime);
        totalTimeText = (TextView) findViewById(R.id.tvPlaybackTotalTime);
        stateButton = (ImageView) findViewById(R.id.playback_state);
        stateButton.setOnClickListener(clickListener);
        stateButton.setOnFocusChangeListener(this);
        // Play/pause is the initial focus target, and it gets focus back whenever the controller
        // is shown until another button takes focus.
        lastFocusedView = stateButton;
        trackButton = (ImageView) findViewById(R.id.playback_swtichtrack);
        trackButton.setOnClickListener(clickListener);
        trackButton.setOnFocusChangeListener(this);
        recordButton = (ImageView) findViewById(R.id.playback_record);
        recordButton.setOnClickListener(clickListener);
        recordButton.setOnFocusChangeListener(this);
        // The record button stays hidden until a prepared video accepts its audio track while in
        // touch mode.
        recordButton.setVisibility(View.GONE);
        orderButton = (ImageView) findViewById(R.id.playback_order);
        orderButton.setOnClickListener(clickListener);
        orderButton.setOnFocusChangeListener(this);
        // Reads the presenter's current mode, building the presenter through getPresenter if
        // needed; false keeps the toast from appearing at startup.
        playModeChange(getPresenter().getPlayMode(), false);
        findViewById(R.id.playback_switchsong).setOnClickListener(clickListener);
        findViewById(R.id.playback_switchsong).setOnFocusChangeListener(this);
        findViewById(R.id.playback_replay).setOnClickListener(clickListener);
        findViewById(R.id.playback_replay).setOnFocusChangeListener(this);
        ImageView already = (ImageView) findViewById(R.id.playback_already);
        // The badge shows the queue count, and event 1001 refreshes it.
        badgeView = BadgeView.getDefaultBadgeView(context, already);
        badgeView.set99Text(MtvQueue.count());
        already.setOnClickListener(clickListener);
        already.setOnFocusChangeListener(this);
        findViewById(R.id.playback_platform).setOnClickListener(clickListener);
        findViewById(R.id.playback_platform).setOnFocusChangeListener(this);
        findViewById(R.id.playback_adjustvolume).setOnClickListener(clickListener);
        findViewById(R.id.playback_adjustvolume).setOnFocusChangeListener(this);

        findViewById(R.id.playback_setting).setOnClickListener(clickListener);
        findViewById(R.id.playback_setting).setOnFocusChangeListener(this);
        // 部分渠道不显示设置
        if ("小米".equals(AppContext.channel) ||
                "NELDTV".equals(AppContext.channel) ||
                "garlelin_ZTE".equals(AppContext.channel)){
            // Three channel values hide the settings button; every other channel shows it.
            findViewById(R.id.playback_setting).setVisibility(View.GONE);
        }

        backgroundImage = (ImageView) findViewById(R.id.play_background);
        songInfoLayout = (LinearLayout) findViewById(R.id.play_song_info);

        lastFocusedView.requestFocus();
        // The guide is shown only outside touch mode, and only once, because showPlayGuide stores
        // a flag.
        if (!AppContext.touchMode) {
            showPlayGuide();
        }
    }

    @Override
    protected void initView() {

    }

    /**
     * Builds the PlaybackPresenter on the first call, passing this activity both as context and as
     * PlaybackView, then returns the shared field cast to that type.
     */
    protected PlaybackPresenter getPresenter() {
        if (presenter == null)
            presenter = new PlaybackPresenter(this, this);
        return (PlaybackPresenter) presenter;
    }

    /**
     * 初始化视频控件
     */
    private void initVideoView() {
        // The SYSDECODE_OPEN preference picks the SystemVideoView, otherwise the KwVideoView is
        // used; either one fills and centres in the layout and keeps the screen on.
        RelativeLayout videoViewLayout = (RelativeLayout) findViewById(R.id.videoView_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (PrefUtils.getBoolean(this, "SYSDECODE_OPEN", false)) {
            // 使用系统解码器
            SystemVideoView systemVideoView = new SystemVideoView(this);
            systemVideoView.setKeepScreenOn(true);
            videoViewLayout.addView(systemVideoView, lp);
            videoView = systemVideoView;
        } else {
            KwVideoView kwVideoView = new KwVideoView(this);
            kwVideoView.setKeepScreenOn(true);
            videoViewLayout.addView(kwVideoView, lp);
            videoView = kwVideoView;
        }
        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Applies the remembered track. Only when the player accepts it is the record
                // button revealed in touch mode and event 208 or 209 posted, for track 1 or 2.
                boolean set = videoView.setAudioTrack(audioTrack);
                if (set) {
                    if (AppContext.touchMode) {
                        recordButton.setVisibility(View.VISIBLE);
                    }
                    if (audioTrack == 1) {
                        postEvent(208);
                    } else if (audioTrack == 2) {
                        postEvent(209);
                    }
                }
                // Volumes are reread on every prepare, so the delayed restore and the record
                // review use the stored levels.
                accompVolume = PrefUtils.getFloat(getApplicationContext(), "ACCOM_VOLUME", 0.8F);
                micVolume = PrefUtils.getFloat(getApplicationContext(), "MIC_VOLUME", 0.8F);
                // A positive seekPosition resumes at that point; openVideo sets it to 0, so a
                // newly opened song starts from the beginning.
                if (seekPosition > 0) {
                    videoView.seekToPosition(seekPosition);
                }
                progressSeekBar.setMax((int) videoView.getPlayerDuration());
                totalTimeText.setText(TimeFormatter.formatTime(videoView.getPlayerDuration()));
                // Progress is polled every 500, and RESTORE_VOLUME reapplies the accompaniment
                // level 600 later, before event 210 announces playback.
                progressTimer.interval = 500;
                progressTimer.startRepeating(progressRunnable);

                scheduleVolumeUpdate();
                postEvent(210);
            }
        });

        // At the end of a song, an active recording opens the review instead of moving on;
        // otherwise the presenter skips ahead. A successful play is tracked in both cases.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (getPresenter().isRecording()) {
                    showRecordReview();
                } else {
                    getPresenter().skipToNext();
                }
                UmengStats.trackPlayResult(getApplicationContext(), true);
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Every info event hides the waiting layout and background and refreshes the state
                // icon; returning false leaves the event unhandled for the player.
                waitingLayout.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                updatePlayStateIcon();
                Log2.error("PlayActivity", "what=" + what + ",extra=" + extra);
                return false;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The presenter decides how to react. Returning true marks the error as handled,
                // so the player does not go on to call the completion listener.
                Log2.error("PlayActivity", "Error+++what=" + what + ",extra=" + extra);
                getPresenter().onPlaybackError(what, extra);
                UmengStats.trackPlayResult(getApplicationContext(), false);
                return true;
            }
        });
        videoView.setRecordStateListener(this);
        videoView.setOnTouchListener(this);

        videoView.setVideoLayout(2, 0);
        // Recording is offered only with the KwVideoView type and the P2P setting in ServerConfig
        // enabled; in every other case the presenter is told not to record.
        if (videoView.getPlayerType() == BaseVideoView.PlayerType.PLAYET_TYPE_KW &&
                ServerConfig.getInstance().getUseP2P()) {
            // 内置播放器支持录制
            getPresenter().setNeedRecord(true);
        } else {
            // 不支持录制
            getPresenter().setNeedRecord(false);
        }
    }

    /**
     * Receives every Message posted on EventBus, including the 208 to 211 and 1006 messages this
     * activity posts itself, which match no case. With the default thread mode it runs on the
     * posting thread, which is why some cases use runOnUiThread.
     */
    @Subscribe
    public void onEventMainThread(final Message msg) {
        switch (msg.what) {
            case 1001:
                // Refreshes the badge count and the name lines: a song in msg.obj is shown as
                // current, otherwise the queue's current entry is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        badgeView.set99Text(MtvQueue.count());
                        if (msg.obj != null) {
                            loadNextSong((CompatMtv) msg.obj);
                        } else {
                            loadNextSong(MtvQueue.getCurrent());
                        }
                    }
                });
                break;
            case 1003:
                // This debounces event 1003. A pending SWITCH_SONG is dropped and the
                // newest event is re-sent after 500, so in a burst only the last one is handled.
                // The original Message goes in m.obj, and handleNextSongMessage reads the
                // CompatMtv from its obj. The handler was created on the main thread, so that
                // handling runs there.
                handler.removeMessages(SWITCH_SONG);
                Message m = handler.obtainMessage(SWITCH_SONG);
                m.obj = msg;
                handler.sendMessageDelayed(m, 500);
                break;
            case 1005:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        togglePlayPause();
                    }
                });
                break;
            // 2001 and 2002 both toggle, so their effect depends on whether the video is playing
            // when they arrive.
            case 2001:
            case 2002:
                togglePlayPause();
                break;
            // Goes straight to the presenter, unlike the debounced 1003 path.
            case 2004:
                getPresenter().playNextSong(true);
                break;
            case 2005:
                switchAudioTrack();
                break;
            case 2006:
                switchAudioTrack();
                break;
            // Opens the dialog on mode 1 if it is not showing, then steps the singer volume up by
            // one. 2008 steps it down, and 2009 and 2010 do the same for accompaniment on mode 2.
            case 2007:
                if (volumeDialog == null || !volumeDialog.isShowing()) {
                    showVolumeDialog(1);
                }
                volumeDialog.incrementSingerVolume(1);
                break;
            case 2008:
                if (volumeDialog == null || !volumeDialog.isShowing()) {
                    showVolumeDialog(1);
                }
                volumeDialog.incrementSingerVolume(-1);
                break;
            case 2009:
                if (volumeDialog == null || !volumeDialog.isShowing()) {
                    showVolumeDialog(2);
                }
                volumeDialog.incrementAccompanyVolume(1);
                break;
            case 2010:
                if (volumeDialog == null || !volumeDialog.isShowing()) {
                    showVolumeDialog(2);
                }
                volumeDialog.incrementAccompanyVolume(-1);
                break;
            case 2012:
                replaySong();
                break;
        }
    }

    /**
     * Reached only through SWITCH_SONG. While recording, the user is asked first (type 2).
     * Otherwise a song with a date is always switched to, and one without a date only when its rid
     * differs from the current one. For example, with current rid A, an incoming A without a date
     * is ignored, while A with a date plays again.
     */
    private void handleNextSongMessage(Message msg) {
        CompatMtv mtv = (CompatMtv) msg.obj;
        if (presenter != null && mtv != null && mtv.getRid() != null) {
            if (getPresenter().isRecording()) {
                giveUpRecordDlg(2, mtv);
            } else {
                CompatMtv currMtv = getPresenter().getCurrentMtv();
                if (mtv.getDate() != null) { // 以日期来判断是否切歌
                    setCurrentMtv(mtv);
                } else if (currMtv == null || !mtv.getRid().equals(currMtv.getRid())) {
                    setCurrentMtv(mtv);
                }
            }
        }
    }

    /**
     * Updates the name, starts playback through the presenter, then replaces the queue's current
     * entry so the queue matches what is playing.
     */
    private void setCurrentMtv(CompatMtv mtv) {
        if (mtv != null) {
            if (mtv.name != null) {
                currentMtvNameText.setText(mtv.name);
            }
        }
        getPresenter().playMtv(mtv);
        MtvQueue.replaceCurrent(mtv);
    }

    /**
     * Stops polling and unregisters, so EventBus stops delivering messages to this destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        progressTimer.stopRepeating();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        App.playScreenOpen = false;
    }

    /**
     * handled starts as true, so every listed key is consumed here; only the right key with the
     * controller visible, and unlisted keys, reach the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // Back first hides a visible controller. Otherwise an open download dialog gets its
            // own prompt, whose second button stops the download, and with no download the exit
            // dialog is shown.
            case KeyEvent.KEYCODE_BACK: {
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    setControllerVisible(false);
                } else {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        DialogUtils.showExitDialog(context, "确定退出吗", "继续下载", "退出", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getPresenter().stopDownload();
                            }
                        }, 1);
                    } else {
                        confirmExit();
                    }
                }
                break;
            }
            // Up opens the volume dialog on mode 1 and down opens it on mode 2, the same modes
            // that events 2007 to 2010 use.
            case KeyEvent.KEYCODE_DPAD_UP: {
                showVolumeDialog(1);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                showVolumeDialog(2);
                break;
            }
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                setControllerVisible(controllerLayout.getVisibility() != View.VISIBLE);
                break;
            }
            // With the controller visible, the key moves focus. Otherwise switching needs two
            // accepted presses: presses at t, t+300 and t+900 ms give the toast at t, ignore t+300
            // as too close, and switch at t+900.
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    handled = super.onKeyDown(keyCode, event);
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastSwitchTime > 500) {
                        lastSwitchTime = currentTime;
                        if (switchSongPending) {
                            getPresenter().playNextSong(true);
                            switchSongPending = false;
                        } else {
                            SpannableString spannableString = new SpannableString("再按一次 右 方向键切至下一首");
                            ForegroundColorSpan color = new ForegroundColorSpan(Color.YELLOW);
                            // Span 5 to 6 colours only the character at index 5, the direction
                            // word, yellow.
                            spannableString.setSpan(color, 5, 6, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                            ToastUtils.showBottomToast(spannableString);
                            switchSongPending = true;
                        }
                    }
                }
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }




    /**
     * A controller button gaining focus becomes lastFocusedView and restarts the 8000 hide timer,
     * so moving through the buttons keeps the bar open.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.playback_order:
                case R.id.playback_replay:
                case R.id.playback_swtichtrack:
                case R.id.playback_state:
                case R.id.playback_switchsong:
                case R.id.playback_record:
                case R.id.playback_already:
                case R.id.playback_platform:
                case R.id.playback_adjustvolume:
                case R.id.playback_setting:
                    lastFocusedView = v;
                    scheduleHideController();
                    break;
            }
        }
    }

    /**
     * Only the down action toggles the controller and consumes the touch; every other action
     * returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setControllerVisible(controllerLayout.getVisibility() != View.VISIBLE);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            switch (seekBar.getId()) {
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The seek happens only when the drag ends, not on each progress change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sbPlaybackProgessSeekBar: {
                // 进度条的最大值即为总时长，进度即为播放位置
                long position = seekBar.getProgress();
                videoView.seekToPosition(position);
                break;
            }
        }
    }

    /**
     * Prepares for a new source. It resets the resume position, reloads the track preference
     * (default 1) and its icon, and stops the timer and the old playback before setting the URI;
     * setup then continues in onPrepared.
     */
    @Override
    public void openVideo(Uri uri) {
        this.seekPosition = 0;
        audioTrack = PrefUtils.getInt(context, "mtv_ori_accomp", 1);
        if (audioTrack == 1) {
            trackButton.setImageResource(R.drawable.play_org_selector);
        } else {
            trackButton.setImageResource(R.drawable.play_accompany_selector);
        }
        progressTimer.stopRepeating();
        progressSeekBar.setProgress(0);
        videoView.stopPlayback();
        videoView.setVideoURI(uri);
    }

    /**
     * Called on every startPlayback, so the presenter decides whether a recording actually begins;
     * the button and flag change only when it reports true.
     */
    @Override
    public void startRecord() {
        if (getPresenter().startRecording()) {
            recordButton.setImageResource(R.drawable.play_finishrecord_selector);
            recording = true;
        }
    }

    /**
     * Only modes 0 and 2 change the icon and optional toast; any other value leaves the icon as it
     * was.
     */
    @Override
    public void playModeChange(int mode, boolean showToast) {
        if (mode == 0) {
            orderButton.setImageResource(R.drawable.play_sequence_selector);
            if (showToast) {
                ToastUtils.makeShortToast("循环播放");
            }
        } else if (mode == 2) {
            orderButton.setImageResource(R.drawable.play_single_selector);
            if (showToast) {
                ToastUtils.makeShortToast("单曲循环");
            }
        }
    }

    /**
     * A null view or an IllegalStateException from the player counts as not playing, so callers
     * never receive that exception.
     */
    private boolean isVideoPlaying() {
        boolean playing = false;
        try {
            playing = videoView != null && videoView.isPlaying();
        } catch (IllegalStateException e) {
            Log2.error("PlayActivity", e.toString());
        }
        return playing;
    }

    /**
     * Playback and recording are started together, so a resumed video also resumes any recording
     * the presenter allows.
     */
    private void startPlayback() {
        videoView.start();
        startRecord();
    }

    /**
     * Video and recording pause together, so the recording stays in step with the video.
     */
    private void pausePlayback() {
        videoView.pause();
        getPresenter().pauseRecording();
    }

    /**
     * The current playing state decides the branch: 211 is posted after a pause and 210 after a
     * start. The icon refresh then also posts 1006. Exceptions are logged, not thrown.
     */
    private void togglePlayPause() {
        try {
            if (isVideoPlaying()) {
                pausePlayback();
                postEvent(211);
            } else {
                startPlayback();
                postEvent(210);
            }
            updatePlayStateIcon();
        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    /**
     * Flips between tracks 1 and 2 based on the player's current track. On success the choice is
     * stored under mtv_ori_accomp, so openVideo applies it to later songs, and 208 or 209 is
     * posted. If the player refuses, a tip is shown and audioTrack stays as it was. A volume
     * restore is scheduled either way.
     */
    private void switchAudioTrack() {
        if (videoView.getAudioTrack() == 1) {
            boolean success = videoView.setAudioTrack(2);
            if (success) {
                audioTrack = 2;
                trackButton.setImageResource(R.drawable.play_accompany_selector);
                ToastUtils.makeShortToast("以后自动播放伴唱");
                PrefUtils.putInt(context, "mtv_ori_accomp", audioTrack);
                postEvent(209);
            } else {
                ToastUtils.makeShortToast(getString(R.string.no_echo_tip));
            }
        } else {
            boolean success = videoView.setAudioTrack(1);
            if (success) {
                audioTrack = 1;
                trackButton.setImageResource(R.drawable.play_org_selector);
                ToastUtils.makeShortToast("以后自动播放原唱");
                PrefUtils.putInt(context, "mtv_ori_accomp", audioTrack);
                postEvent(208);
            } else {
                ToastUtils.makeShortToast(getString(R.string.no_echo_tip));
            }
        }
        scheduleVolumeUpdate();
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, and broadcasts the same
     * state through postPlayState.
     */
    protected void updatePlayStateIcon() {
        if (isVideoPlaying()) {
            postPlayState(true);
            stateButton.setImageResource(R.drawable.play_pause_selector);
        } else {
            postPlayState(false);
            stateButton.setImageResource(R.drawable.play_play_selector);
        }
    }

    /**
     * 发送播放消息
     *
     * @param playing true 播放状态，false 暂停状态
     */
    private void postPlayState(boolean playing) {
        // Carries the state as a Boolean in obj under what 1006; the activity's own subscriber has
        // no case for 1006.
        Message msg = new Message();
        msg.what = 1006;
        msg.obj = playing;
        EventBus.getDefault().post(msg);
    }

    /**
     * Only the second button acts: it stops playback, clears the screen flag and finishes, while
     * the first button passes null.
     */
    private void confirmExit() {
        DialogUtils.showExitDialog(context, "您确定要退出演唱么？", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                App.playScreenOpen = false;
                finish();
            }
        }, 0);
    }

    /**
     * Builds the dialog once. Accompaniment changes reach the player at once, while microphone
     * changes are only stored for the record review. mode chooses which control is selected after
     * show.
     */
    private void showVolumeDialog(int mode) {
        if (volumeDialog == null) {
            volumeDialog = new PlayVolumeDialog(this);
            volumeDialog.setCanceledOnTouchOutside(true);
            volumeDialog.setCancelable(true);
            volumeDialog.setVolumeChangeListener(new PlayVolumeDialog.onVolumeChangeListener() {
                @Override
                public void onAccompChange(float volume) {
                    accompVolume = volume;
                    videoView.setVolume(volume, volume);
                }

                @Override
                public void onMicrophoneChange(float volume) {
                    micVolume = volume;
                }
            });
        }
        volumeDialog.show();
        volumeDialog.setVolumeSelect(mode);
    }

    /**
     * 开始录制歌曲
     */
    private void startRecording() {
        // Requires FileUtils.hasFreeSpace(80); when space is short, the presenter's cache dialog
        // is shown instead. With a download already running, it only shows a toast. Otherwise the
        // first time shows an explanation whose second button downloads and sets PRE_RECORD_DLG,
        // and later calls download directly.
        if (FileUtils.hasFreeSpace(80)) {
            if (downloadDialog != null) {
                ToastUtils.showLongBottomToast("正在下载中");
            } else {
                boolean showTip = PrefUtils.getBoolean(getApplicationContext(), "PRE_RECORD_DLG", false);
                if (showTip) {
                    getPresenter().downloadVideo();
                } else {
                    DialogUtils.showExitDialog(this, "录制歌曲，需要缓存歌曲，并重新开始演唱", "取消", "我知道了", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().downloadVideo();
                            PrefUtils.putBoolean(getApplicationContext(), "PRE_RECORD_DLG", true);
                        }
                    }, 0);
                }
            }
        } else {
            getPresenter().showCacheDialog(this, 1);
        }
    }

    /**
     * The first button abandons the recording: it stops and releases the recorder, deletes the
     * file and resets the button, then skips ahead (type 0), restarts from position 0 (type 1) or
     * switches to mtv (type 2). The second button passes null, so the song and the recording go
     * on.
     */
    @Override
    public void giveUpRecordDlg(final int type, final CompatMtv mtv) {
        DialogUtils.showExitDialog(this, "是否放弃当前歌曲录制", "放弃录制", "继续演唱", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().stopRecording();
                getPresenter().releaseRecorder();
                getPresenter().deleteRecordFile();
                recordButton.setImageResource(R.drawable.play_record_selector);
                recording = false;
                switch (type) {
                    case 0:    // skip to next
                        getPresenter().skipToNext();
                        break;
                    case 1: {  // replay
                        videoView.seekToPosition(0);
                        break;
                    }
                    case 2: { // 切歌
                        setCurrentMtv(mtv);
                        break;
                    }
                }
            }
        }, null, 0);
    }

    /**
     * Messages 4 and 5 have no constants. Message 7 (RESTORE_VOLUME) restores the accompaniment
     * volume.
     */
    private static final int CHECK_VISIBILITY = 6;
    private static final int RESTORE_VOLUME = 7;
    private static final int SWITCH_SONG = 8;
    /**
     * Focus target restored each time the controller is shown; onFocusChange updates it.
     */
    private View lastFocusedView;
    /**
     * Reads the position only while playing, so a paused video keeps the last seekPosition.
     * Positions past the duration are skipped, which keeps the bar within its maximum.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVideoPlaying()) {
                seekPosition = videoView.getPlayerCurrentPosition();
                if (seekPosition <= videoView.getPlayerDuration()) {
                    progressSeekBar.setProgress((int) seekPosition);
                    currentTimeText.setText(TimeFormatter.formatTime(seekPosition));
                }
            }
        }
    };


    /**
     * One handler carries all delayed work. For CHECK_VISIBILITY, RESTORE_VOLUME and SWITCH_SONG,
     * the pending message is removed before a new one is sent, so at most one of each waits at a
     * time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_VISIBILITY:
                    setControllerVisible(false);
                    break;
                // The stored accompaniment level is applied to both channels, and only while
                // playing.
                case RESTORE_VOLUME:
                    // 恢复伴奏音量
                    if (videoView != null && isVideoPlaying())
                        videoView.setVolume(accompVolume, accompVolume);
                    break;
                case SWITCH_SONG:
                    if (msg.obj != null)
                        handleNextSongMessage((Message) msg.obj);
                    break;
                case 4:
                    // Both messages go through togglePlayPause, so their effect depends on the
                    // current state. Several may be queued before the first is handled, so message
                    // 4 pauses only a playing video, and autoPaused marks a pause that message 5
                    // undoes once.
                    if (isVideoPlaying()) {
                        autoPaused = true;
                        togglePlayPause();
                    }
                    break;
                case 5:
                    if (autoPaused) {
                        autoPaused = false;
                        togglePlayPause();
                    }
                    break;
            }
        }

    };

    /**
     * 录制过程中显示录后试听界面
     */
    private void showRecordReview() {
        // The recorder is stopped and released and the video stopped before the review opens. The
        // dialog and its listener are built once: save only resets the button, cancel also skips
        // to the next song, and finish closes the activity.
        getPresenter().stopRecording();
        getPresenter().releaseRecorder();
        videoView.stopPlayback();
        if (reviewDialog == null) {
            reviewDialog = new RecordReviewDialog(this);
            reviewDialog.setReviewListener(new RecordReviewDialog.onReviewListener() {
                @Override
                public void onRecordSaveClick() {
                    recordButton.setImageResource(R.drawable.play_record_selector);
                    recording = false;
                }

                @Override
                public void onCancelClick() {
                    recordButton.setImageResource(R.drawable.play_record_selector);
                    recording = false;
                    getPresenter().skipToNext();
                }

                @Override
                public void onFinish() {
                    finish();
                }
            });
        }
        reviewDialog.show();
        reviewDialog.startReviewRecord(getPresenter().getCurrentMtv(), (int) (micVolume * 100), (int) (accompVolume * 100));
    }

    /**
     * Progress is forwarded only while the download dialog is visible.
     */
    @Override
    public void onDownloadChange(MediaDownloader.DownloadProgress progress) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.onProgressChange(progress);
        }
    }

    /**
     * State 100 opens the dialog once and pauses playback. States 101 to 104 each close a showing
     * dialog and clear the field, so startRecording can run again; then 101 shows a failure toast,
     * 103 asks whether to replay the current song or skip, and 104 replays from the start.
     */
    @Override
    public void onDownloadStateChange(int state) {
        switch (state) {
            case 100:
                if (downloadDialog == null) {
                    downloadDialog = new DownLoadDialog(this, getPresenter());
                    downloadDialog.show();
                    pausePlayback();
                }
                break;
            case 101:
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                ToastUtils.showLongBottomToast("下载失败");
                break;
            case 102:
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                break;
            case 103:
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                DialogUtils.showExitDialog(this, "该歌曲暂无伴奏资源，无法录制", "继续播放当前", "播放下一首", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().replayCurrent(false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().skipToNext();
                    }
                }, 0);
                break;
            case 104:
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                replaySong();
                break;
        }
    }

    @Override
    public void onProxyStarted(long size, Object mediaInfo) {

    }

    @Override
    public void onProxyProgress(long bytesRead, long bytesTotal) {
        // Position and duration come from the same player, so only their ratio enters the estimate
        // below.
        long curtime = videoView.getPlayerCurrentPosition();
        long total = videoView.getPlayerDuration();
        // The estimate scales bytesRead by the unplayed share of the duration: with 10 MiB and 60 of
        // 240 played it gives 10 − 0.25 × 10 = 7.5 MiB. Below 1 MiB a playing video gets message
        // 4, which pauses it. At or above 1 MiB, message 5 resumes it, but only when message 4 did
        // the pausing.
        double remainSize = bytesRead - curtime / (double) total * bytesRead;
        if (remainSize < 1 * 1024 * 1024) {
            if (isVideoPlaying()) {
                handler.sendEmptyMessage(4);
            }
        } else {
            if (autoPaused) {
                handler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Reports true only when the video is not playing, and false while it plays.
     */
    @Override
    public boolean onProxyDownLoadFail(int proxyCode, Object mediaInfo) {
        // 网路异常
        if (!isVideoPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public void onProxyDownLoadSuccess(long fileSize) {
    }

    /**
     * 重播播放当前歌曲
     */
    private void replaySong() {
        // While recording, restarting waits for giveUpRecordDlg type 1; otherwise the song seeks
        // to 0. In both branches, a video that is not playing is then started, its icon refreshed
        // and 210 posted.
        if (getPresenter().isRecording()) {
            giveUpRecordDlg(1, null);
        } else {
            videoView.seekToPosition(0);
        }
        if (!isVideoPlaying()) {
            startPlayback();
            updatePlayStateIcon();
            postEvent(210);
        }
    }

    /**
     * 显示当前歌曲名并更新下一首的歌名
     */
    @Override
    public void loadNextSong(CompatMtv mtv) {
        if (mtv != null) {
            if (mtv.name != null) {
                currentMtvNameText.setText(mtv.name);
            }
        }
        // The next name comes from the queue's entry after the current one, not from mtv; when
        // there is none, a fallback text is shown.
        CompatMtv nextMtv = MtvQueue.nextAfterCurrent();
        if (nextMtv != null && nextMtv.name != null) {
            nextMtvNameText.setText(nextMtv.name);
        } else {
            nextMtvNameText.setText("暂无（将自动为你播放热门歌曲）");
        }
    }

    /**
     * Shows the waiting layout and pauses; the next info event from the player hides the layout
     * again.
     */
    @Override
    public void showLoading() {
        waitingLayout.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    /**
     * Acts only when the state changes, so repeated calls do not restart the animations. Showing
     * restores focus to lastFocusedView and starts the hide timer. Hiding uses INVISIBLE, which
     * keeps the layout space.
     */
    private void setControllerVisible(boolean visible) {
        if (visible != (controllerLayout.getVisibility() == View.VISIBLE)) {
            if (visible) {
                controllerLayout.setVisibility(View.VISIBLE);
                Animation inFromBottom = AnimationUtils.loadAnimation(this, R.anim.play_controller_in);
                controllerLayout.startAnimation(inFromBottom);
                if (lastFocusedView != null) {
                    lastFocusedView.requestFocus();
                }
                scheduleHideController();
            } else {
                controllerLayout.setVisibility(View.INVISIBLE);
                Animation outToBottom = AnimationUtils.loadAnimation(this, R.anim.play_controller_out);
                controllerLayout.startAnimation(outToBottom);
            }
        }
    }

    /**
     * Unlike setControllerVisible, this sets and animates on every call, even when the state is
     * already the requested one.
     */
    private void setSongInfoVisible(boolean visible) {
        if (visible) {
            songInfoLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
            songInfoLayout.startAnimation(animation);
        } else {
            songInfoLayout.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
            songInfoLayout.startAnimation(animation);
        }
    }

    /**
     * Restarts an 8000 countdown to CHECK_VISIBILITY, so each focus change or click pushes the
     * hiding further away.
     */
    private void scheduleHideController() {
        handler.removeMessages(CHECK_VISIBILITY);
        handler.sendEmptyMessageDelayed(CHECK_VISIBILITY, 8000);
    }

    /**
     * The flag is written right after show, so the guide appears once even if it is dismissed at
     * once; center or enter dismiss it, and other keys go to the dialog's default handling.
     */
    private void showPlayGuide() {
        boolean showGuide = PrefUtils.getBoolean(this, "PLAY_GUIDE_INTERNAL", false);
        if (!showGuide) {
            Dialog dialog = new BaseDialog(this) {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    boolean handled = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            dismiss();
                            handled = true;
                            break;
                        default:
                            handled = super.onKeyDown(keyCode, event);
                            break;
                    }
                    return handled;
                }
            };
            dialog.setContentView(R.layout.playback_guide_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            PrefUtils.putBoolean(this, "PLAY_GUIDE_INTERNAL", true);
        }
    }

    /**
     * Replaces any pending restore with one 600 later, which both prepare and a track switch rely
     * on.
     */
    private void scheduleVolumeUpdate() {
        handler.removeMessages(RESTORE_VOLUME);
        handler.sendEmptyMessageDelayed(RESTORE_VOLUME, 600);
    }

    /**
     * Posts a bare Message with only what set; errors from posting are logged, not thrown.
     */
    private void postEvent(int what) {
        try {
            Message message = new Message();
            message.what = what;
            EventBus.getDefault().post(message);
        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    /**
     * With the controller hidden, a click only shows it and the button's own action is skipped.
     * Actions run only while the bar is visible, and each first resets the hide timer.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (controllerLayout.getVisibility() != View.VISIBLE) {
                setControllerVisible(true);
                scheduleHideController();
            } else {
                scheduleHideController();
                switch (view.getId()) {
                    case R.id.playback_order:
                        UmengStats.trackPlayController(context, "播放模式");
                        getPresenter().togglePlayMode();
                        break;
                    case R.id.playback_replay:
                        UmengStats.trackPlayController(context, "重播");
                        replaySong();
                        break;
                    case R.id.playback_swtichtrack:
                        UmengStats.trackPlayController(context, "切换声道");
                        switchAudioTrack();
                        break;
                    case R.id.playback_state:
                        UmengStats.trackPlayController(context, "暂停播放");
                        togglePlayPause();
                        break;
                    case R.id.playback_switchsong:
                        UmengStats.trackPlayController(context, "切歌");
                        getPresenter().playNextSong(true);
                        break;
                    case R.id.playback_record:
                        UmengStats.trackPlayController(context, "录制");
                        // The same button either ends a recording into the review or starts the
                        // download-based recording flow; the bar is hidden in both cases.
                        if (recording) {
                            showRecordReview();
                        } else {
                            startRecording();
                        }
                        setControllerVisible(false);
                        break;
                    // Song info is hidden while the queue fragment is open. On dismiss it comes
                    // back and the names reload, since the queue may have changed.
                    case R.id.playback_already: {
                        UmengStats.trackPlayController(context, "已点歌曲");
                        setSongInfoVisible(false);
                        setControllerVisible(false);
                        MiniDialogFragment fragment = MiniDialogFragment.newInstance(1, isVideoPlaying());
                        fragment.setDismissListener(new MiniDialogFragment.MiniDismissListener() {
                            @Override
                            public void onDismiss(Dialog dialog) {
                                setSongInfoVisible(true);
                                loadNextSong(getPresenter().getCurrentMtv());
                            }
                        });
                        fragment.show(fragmentManager, "");
                        break;
                    }
                    // Opens the same fragment type with 0 instead of 1, passing the playing state;
                    // song info stays visible here.
                    case R.id.playback_platform: {
                        UmengStats.trackPlayController(context, "点歌台");
                        MiniDialogFragment fragment = MiniDialogFragment.newInstance(0, isVideoPlaying());
                        fragment.show(fragmentManager, "");
                        setControllerVisible(false);
                        break;
                    }
                    case R.id.playback_adjustvolume:
                        UmengStats.trackPlayController(context, "声音");
                        showVolumeDialog(1);
                        setControllerVisible(false);
                        break;
                    case R.id.playback_setting:
                        UmengStats.trackPlayController(context, "演出设置");
                        PlaySettingDialog dialog = new PlaySettingDialog(view.getContext(), true);
                        dialog.show();
                        setControllerVisible(false);
                        break;
                    default:
                        break;
                }
            }
        }
    };


}
