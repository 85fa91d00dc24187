/*
 * Runs the sing-along playback screen of a TV activity: it binds a video player view, a bottom
 * menu of image buttons, an accompaniment/microphone volume panel, an ordered-song list fragment
 * and an order-by-phone panel to remote-control key presses. onCreate must run first, calling
 * initData, then initView, then processLogic. onStart and the order logic's onCurrentMtvChanged
 * callback both feed songs into open(), which resets per-song state and hands the song's rid to
 * mlistLogic. Panels are hidden again by delayed Handler messages that each interaction re-arms.
 * EventBus Message codes carry network-loss and exit requests. onStop detaches the callback, and
 * onDestroy unregisters receivers and frees the menu bitmaps.
 */
package cn.zenrevik.sing.tv.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.Mtv;
import cn.zenrevik.sing.tv.context.App;
import cn.zenrevik.sing.tv.view.activity.ItemListActivity;

import com.umeng.a.a_2;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;

/**
 * @Description: 用于控制播放
 */
public class PlayController extends a implements cn.zenrevik.sing.tv.a.z {
    private static final String TAG = "PlayController";
    private static final long SEEK_STEP_SIZE = 2000;
    /**
     * Milliseconds. A LEFT or RIGHT press that comes within this gap of the last recorded press
     * time is swallowed instead of switching songs.
     */
    private static final int SWITCH_DURATION = 500;
    /**
     * Menu auto-hide delay armed by open() when a song starts. Later key presses re-arm the
     * shorter HIDE_MENU_DURATION in its place.
     */
    private static final int HIDE_MENU_DURATION_FIRST = 15 * 1000;
    private static final int HIDE_MENU_DURATION = 8 * 1000;
    /**
     * Delay after the last volume-panel key press before the hide message reaches
     * mHideVolumeHandler.
     */
    private static final int HIDE_VOLUME_DIALOG_DURATION = 8 * 1000;
    /**
     * Delay updateMenuUI waits before swapping a button image when it is not a first-time update.
     */
    private static final int SLIDEBAR_TRANSLATE_DURATION = 200;
    /**
     * Used both as the delay for the posted hide tasks and as the delay for the Timer tasks
     * scheduled while mSingMenuClick or mOrderedMtvClick is set.
     */
    private static final int MENU_TRANSLATE_DURATION = 400;
    /**
     * The two what codes go to two separate handlers, so equal values would not clash.
     * HIDE_KEYBOARD_MSG_WHAT is the code of the menu-hide message, not a keyboard message.
     */
    private static final int HIDE_VOLUME_DIALOG_WHAT = 1;
    private static final int HIDE_KEYBOARD_MSG_WHAT = 0;

    TextView tv_sing_accomp_volume_prompt;
    TextView tv_sing_microphone_volume_prompt;
    private LinearLayout ll_sing_accomp_background;
    private LinearLayout ll_sing_microphone_background;
    /**
     * Loaded in initCommonPlayerVolume with a default of 0.8 each. initView multiplies them by 100
     * for seek bar progress, so 0.8 becomes 80.
     */
    float mAccompVolume;
    float mMicrophoneVolume;
    private SeekBar sb_sing_microphone_volume;
    private SeekBar sb_sing_accomp_volume;
    /**
     * Created in initData before initCommonPlayerVolume, which passes it the microphone volume.
     */
    cn.zenrevik.sing.tv.a.ab mSingLogic;
    /**
     * Registered in initData for SCREEN_OFF and SCREEN_ON broadcasts. onDestroy unregisters them,
     * and only when they are non-null.
     */
    private bs mScreenOffReceiver;
    private bt mScreenOnReceiver;
    private Thread mServerThread;
    boolean needResume;
    LinearLayout llSingVolumeController;

    /**
     * Each java.util.Timer owns its own background thread, so tasks scheduled on these four run
     * off the UI thread.
     */
    Timer singMenuTimer = new Timer();
    Timer orderedMtvTimer = new Timer();
    private Timer switchPreSongTimer = new Timer();
    private Timer switchNextSongTimer = new Timer();
    /**
     * While true, further MENU or BACK presses that would toggle the menu are ignored. Each is set
     * just before a task is scheduled MENU_TRANSLATE_DURATION later on the matching timer.
     */
    boolean mSingMenuClick = false;
    boolean mOrderedMtvClick = false;
    /**
     * Set by the first RIGHT press of a double press. While this or hasFirstClickLeftButton is
     * set, UP and DOWN do not open a volume panel.
     */
    boolean hasFirstClickRightButton;

    LinearLayout ll_sing_play_controller;

    ImageView ivSingControllerLeft;
    ImageView ivSingControllerRight;
    ImageView ivSingMenuAccompMtv;
    ImageView ivSingMenuPlayMtv;
    ImageView ivSingMenuSlidebar;
    ImageView ivSingMenuSwitchMtv;
    ImageView ivSingMenuPauseMtv;
    ImageView ivSingMenuReplayMtv;
    ImageView ivSingMenuOriginalMtv;
    ImageView ivSingMenuScoreMtv;
    ImageView ivSingMenuOrderedMtv;
    ImageView ivSingMenuMtvPlatform;

    private LinearLayout llSingMtvControllerBarBottom;

    RelativeLayout rl_sing_menu_operate_prompt;
    private ImageView ivSingUserMtvPlay;
    private TextView tvSingSingleScore;
    private TextView tvSingTotalScore;
    private RelativeLayout rlSingCurrentMtvPrompt;
    private RelativeLayout rlSingNextMtvPrompt;
    private TextView tvSingCurrentMtvName;
    private TextView tvSingNextMtvName;
    ViewGroup llSingScore;
    LinearLayout llSingActivityWaiting;
    /**
     * Assigned only in initView. Before that it is null, which is why initCommonPlayerVolume and
     * the 112/113 event branch check it.
     */
    cn.zenrevik.sing.tv.view.widget.b mVideoView;
    SeekBar sbSingControllerSeekBar;
    TextView tvSingControllerPlayedTime;
    TextView tvSingControllerTotalTime;
    private LinearLayout llSingPlayBufferFail;
    FrameLayout flSingOrderedMtvList;
    private FragmentTransaction mTransaction;
    private cn.zenrevik.sing.tv.view.fragment.k mOrderedMtvFragment;
    LinearLayout llSingOrderByPhone;
    private static final int IMG_CONTROLLER_HEIGHT;
    private static final int IMG_CONTROLLER_WIDTH;
    static {
        // Computed once when the class loads, from the sizes 173.3 and 133.3 passed through the
        // utils helper together with a context-level value.
        IMG_CONTROLLER_WIDTH = cn.zenrevik.sing.tv.utils.k.a(cn.zenrevik.a.c.a.a , 173.3f );
        IMG_CONTROLLER_HEIGHT = cn.zenrevik.sing.tv.utils.k.a(cn.zenrevik.a.c.a.a , 133.3f );
    }
    // 二维码及IP地址
    private TextView tvSingLocalIP;
    private ImageView ivSingQRBitmap;

    /**
     * Read and set only by finishSingActivity. The first BACK press there sets it and the second
     * finishes the activity.
     */
    private boolean mHasFirstClick;
    cn.zenrevik.a.f.a mLoopHandler;
    /**
     * Slide bar size used for every bitmap decoded in createBitmap and for the layout params
     * applied by setMenuMeasure.
     */
    int mSlideBarHeight;
    int mSlideBarWidth;
    int mFromX;
    // 当前高亮的图像
    ImageView mCurrentSingMenu;
    // 正常时的图片
    Bitmap mBitmapAccomp;
    Bitmap mBitmapOrdered;
    Bitmap mBitmapOriginal;
    Bitmap mBitmapPause;
    Bitmap mBitmapPlatform;
    Bitmap mBitmapPlay;
    Bitmap mBitmapReplay;
    Bitmap mBitmapScore;
    Bitmap mBitmapSwitch;
    Bitmap mBitmapScoreDisable; //无歌词时候的评分图片

    // 按下时的图片
    Bitmap mBitmapAccompPressed;
    Bitmap mBitmapOrderedPressed;
    Bitmap mBitmapOriginalPressed;
    Bitmap mBitmapPausePressed;
    Bitmap mBitmapPlatformPressed;
    Bitmap mBitmapPlayPressed;
    Bitmap mBitmapReplayPressed;
    Bitmap mBitmapScorePressed;
    Bitmap mBitmapSwitchPressed;

    boolean hasFirstClickLeftButton;
    /**
     * Set by switchAccomp and cleared again by open, so it tells whether the user switched tracks
     * during the current song.
     */
    boolean mbSwitchAcc;

    /**
     * Updated only by open() when it receives a non-null song.
     */
    Mtv mCurrentMtv;
    private EventBus mEventBus;
    long mCurrentPosition; //当前播放位置
    boolean mUseSysVideoView; //是否使用了系统的VideoView
    boolean mSwitchedTrack;   //是否进行了原唱的切换

    /**
     * Package-visible, unlike lLastSwitchPreTime. In onKeyDown it is rewritten only when a
     * too-quick RIGHT press is swallowed.
     */
    long lLastSwitchNextTime = 0;
    private long lLastSwitchPreTime = 0;

    /**
     * Java runs the instance field initializers (lgcOrder, the listeners, the handlers and
     * mUpdateRunnable) after super(activity) and before this body. That makes them available to
     * every later method.
     */
    public PlayController(Activity activity) {
        super(activity);

        mLoopHandler =  new cn.zenrevik.a.f.a();
        mFromX =  -1;
        mCurrentSingMenu =  null;
        mHasFirstClick =  false;
        mSingMenuClick =  false;
        mOrderedMtvClick =  false;
        hasFirstClickLeftButton =  false;
        hasFirstClickRightButton =  false;
        mbSwitchAcc =  false;
        mCurrentPosition =  0;
        mUseSysVideoView =  false;
        mSwitchedTrack =  false;
        mPosRepeatTime =  0;
        // Default track count. With the system view, switchAccomp moves to track 2 only when this
        // is above 2, so with the default of 2 it does not call b(2).
        mTrackNum =  2;

        mlistLogic =  new cn.zenrevik.sing.tv.a.c();
        // mlistLogic gets the activity here, and its no-argument a() is called last in onDestroy.
        mlistLogic.a(activity);
    }

    /**
     * Registers for EventBus messages before any view exists, then builds data, views and the
     * order listener in that order.
     */
    public void onCreate(Bundle savedInstanceState){
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);

        // initData must come before initView. It loads mAccompVolume and mMicrophoneVolume, which
        // initView writes into the seek bars, and it registers the screen receivers that onDestroy
        // unregisters.
        initData();
        initView();
        processLogic();
    }

    public void onStart() {
        // Runs on every start, not just the first. Each time it re-reads the "mtv" extra of the
        // launching intent and passes it to open, which also accepts null.
        Intent intent = activity.getIntent();
        Mtv mtv = (Mtv)intent.getSerializableExtra("mtv");
        open(mtv);
        super.onStart();
        // Sets again the listener that onStop cleared.
        lgcOrder.a(this);
    }

    public void onStop() {
        super.onStop();
        // This clears the listener set in processLogic, so onCurrentMtvChanged is not delivered
        // while stopped. onStart sets it again.
        lgcOrder.a((cn.zenrevik.sing.tv.a.z) null);
    }

    public void onRestart() {
        super.onRestart();
    }

    /**
     * super runs first, then the EventBus and receiver registrations are undone before bitmaps are
     * freed. mlistLogic gets its final call last.
     */
    public void onDestroy() {
        super.onDestroy();
        if(mEventBus != null){
            mEventBus.unregister(this);
        }
        if(mScreenOffReceiver != null) {
            activity.unregisterReceiver(mScreenOffReceiver);
        }
        if(mScreenOnReceiver != null) {
            activity.unregisterReceiver(mScreenOnReceiver);
        }
        // Done after the receivers are unregistered, so neither receiver can touch the views while
        // their images are being freed.
        recycleBitmap();

        mlistLogic.a();
    }

    /***
     * 释放图片资源
     */
    private void recycleBitmap() {
        // Each of the 19 bitmaps is recycled only when present and not already recycled, then
        // nulled. A second call does nothing apart from the gc request.
        if ((mBitmapAccomp != null) && (!mBitmapAccomp.isRecycled())) {
            mBitmapAccomp.recycle();
            mBitmapAccomp =  null;
        }
        if ((mBitmapOrdered != null) && (!mBitmapOrdered.isRecycled())) {
            mBitmapOrdered.recycle();
            mBitmapOrdered =  null;
        }
        if ((mBitmapOriginal != null) && (!mBitmapOriginal.isRecycled())) {
            mBitmapOriginal.recycle();
            mBitmapOriginal =  null;
        }
        if ((mBitmapPause != null) && (!mBitmapPause.isRecycled())) {
            mBitmapPause.recycle();
            mBitmapPause =  null;
        }
        if ((mBitmapPlatform != null) && (!mBitmapPlatform.isRecycled())) {
            mBitmapPlatform.recycle();
            mBitmapPlatform =  null;
        }
        if ((mBitmapPlay != null) && (!mBitmapPlay.isRecycled())) {
            mBitmapPlay.recycle();
            mBitmapPlay =  null;
        }
        if ((mBitmapReplay != null) && (!mBitmapReplay.isRecycled())) {
            mBitmapReplay.recycle();
            mBitmapReplay =  null;
        }
        if ((mBitmapScore != null) && (!mBitmapScore.isRecycled())) {
            mBitmapScore.recycle();
            mBitmapScore =  null;
        }
        if ((mBitmapSwitch != null) && (!mBitmapSwitch.isRecycled())) {
            mBitmapSwitch.recycle();
            mBitmapSwitch =  null;
        }
        if ((mBitmapAccompPressed != null) && (!mBitmapAccompPressed.isRecycled())) {
            mBitmapAccompPressed.recycle();
            mBitmapAccompPressed =  null;
        }
        if ((mBitmapOrderedPressed != null) && (!mBitmapOrderedPressed.isRecycled())) {
            mBitmapOrderedPressed.recycle();
            mBitmapOrderedPressed =  null;
        }
        if ((mBitmapOriginalPressed != null) && (!mBitmapOriginalPressed.isRecycled())) {
            mBitmapOriginalPressed.recycle();
            mBitmapOriginalPressed =  null;
        }
        if ((mBitmapPausePressed != null) && (!mBitmapPausePressed.isRecycled())) {
            mBitmapPausePressed.recycle();
            mBitmapPausePressed =  null;
        }
        if ((mBitmapPlatformPressed != null) && (!mBitmapPlatformPressed.isRecycled())) {
            mBitmapPlatformPressed.recycle();
            mBitmapPlatformPressed =  null;
        }
        if ((mBitmapPlayPressed != null) && (!mBitmapPlayPressed.isRecycled())) {
            mBitmapPlayPressed.recycle();
            mBitmapPlayPressed =  null;
        }
        if ((mBitmapReplayPressed != null) && (!mBitmapReplayPressed.isRecycled())) {
            mBitmapReplayPressed.recycle();
            mBitmapReplayPressed =  null;
        }
        if ((mBitmapScorePressed != null) && (!mBitmapScorePressed.isRecycled())) {
            mBitmapScorePressed.recycle();
            mBitmapScorePressed =  null;
        }
        if ((mBitmapSwitchPressed != null) && (!mBitmapSwitchPressed.isRecycled())) {
            mBitmapSwitchPressed.recycle();
            mBitmapSwitchPressed =  null;
        }
        if ((mBitmapScoreDisable != null) && (!mBitmapScoreDisable.isRecycled())) {
            mBitmapScoreDisable.recycle();
            mBitmapScoreDisable =  null;
        }
        // Only asks the VM to collect. The recycled bitmaps are already unusable whether or not
        // collection runs.
        System.gc();
    }

    /**
     * Receives every Message posted on the default EventBus, including the 111, 120, 108 and 109
     * messages this class posts itself. Codes without a case are ignored.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            // Code 121 runs the same player sequence as open() does before loading a song, then
            // shows the network-loss dialog.
            case 121:
                processNetworkUnavailable();
                break;
            // Codes 112 and 113 share one branch and do nothing if the player view was never
            // created. Otherwise they call the app's a(false), run the player sequence, and finish
            // the activity.
            case 112:
            case 113:
                if (mVideoView != null) {
                    //退出点歌界面 完全退出手机点歌功能
                    App tmpApp = (App) activity.getApplication();
                    tmpApp.a(false);
                    mVideoView.f();
                    mVideoView.a(0.0f, 0.0f);
                    mVideoView.d();
                    activity.finish();
                }
                break;
            // Re-arms the menu hide timer. If no menu button has been chosen yet, only the
            // play/pause buttons are synced; otherwise the player's c() is called.
            case 103:
                sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                if (mCurrentSingMenu == null) {
                    updatePausePlay();
                } else {
                    mVideoView.c();
                }
                break;
            case 105:
                sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                break;
        }
    }


    /**
     * Runs the same f, a(0,0), d sequence used in open() and onEvent, where the two-float a() is
     * the setter that elsewhere receives the accompaniment volume. No null check is made on
     * mVideoView here.
     */
    private void processNetworkUnavailable() {
        mVideoView.f();
        mVideoView.a(0.0f, 0.0f);
        mVideoView.d();
        showNetworkUnavailableDialog();
    }


    /**
     * The message reads "network interrupted, please check your connection". The buttons read
     * "exit playback" and "try again".
     */
    private void showNetworkUnavailableDialog() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // show() comes before setContentView, and the prompt and buttons are looked up from
            // the custom layout only after it is installed on the window.
            dialog.show();
            dialog.getWindow().setContentView(R.layout.custom_alert_dialog);
            TextView tvPrompt = (TextView) dialog.getWindow().findViewById(R.id.tvPlayControllerExitPrompt);
            tvPrompt.setText("网络中断，请检查您的网络连接");

            Button btExitOk = (Button) dialog.getWindow().findViewById(R.id.btPlayControllerExitOk);
            btExitOk.setText("退出播放");
            // Both button listeners are built with this controller and the dialog, so they can
            // reach the same dialog instance.
            btExitOk.setOnClickListener(new bo(this , dialog));
            Button btExitCancel = (Button) dialog.getWindow().findViewById(R.id.btPlayControllerExitCancel);
            btExitCancel.setText("重新尝试");
            btExitCancel.setOnClickListener(new bp(this , dialog));
        } catch (Exception e) {
            cn.zenrevik.a.e.b.c(TAG, "play mtv, show exit dialog error");
        }
    }

    /**
     * mSingLogic must exist before initCommonPlayerVolume, which passes it the microphone volume.
     * mVideoView is still null here, so the accompaniment volume is not applied to the player at
     * this point.
     */
    private void initData() {
        mSingLogic =  new cn.zenrevik.sing.tv.a.ab();

        initCommonPlayerVolume();

        mScreenOffReceiver =  new bs(this);
        mScreenOnReceiver =  new bt(this);
        // Screen off and screen on broadcasts each get their own receiver. Both are registered on
        // the activity, which must unregister them.
        IntentFilter filterOff =  new IntentFilter("android.intent.action.SCREEN_OFF");
        IntentFilter filterOn =  new IntentFilter("android.intent.action.SCREEN_ON");
        activity.registerReceiver(mScreenOffReceiver, filterOff);
        activity.registerReceiver(mScreenOnReceiver, filterOn);
    }

    /**
     * Looks up views, picks the player surface, wires listeners, installs the ordered-list
     * fragment and starts hidden panels INVISIBLE. The layout must already be set on the activity,
     * since every findViewById here is cast without a null check.
     */
    private void initView() {
        //创建二维码图片,及输入Ip地址
        tvSingLocalIP =  (TextView) activity.findViewById(R.id.tvSingLocalIP);
        ivSingQRBitmap =  (ImageView) activity.findViewById(R.id.ivSingQRBitmap);
        llSingOrderByPhone =  (LinearLayout) activity.findViewById(R.id.llSingOrderByPhone);

        ivSingControllerLeft =  (ImageView) activity.findViewById(R.id.ivSingControllerLeft);
        ivSingControllerRight =  (ImageView) activity.findViewById(R.id.ivSingControllerRight);

        ivSingMenuAccompMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuAccompMtv);
        ivSingMenuPlayMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuPlayMtv);
        ivSingMenuSlidebar =  (ImageView) activity.findViewById(R.id.ivSingMenuSlidebar);
        llSingMtvControllerBarBottom =  (LinearLayout) activity.findViewById(R.id.llSingMtvControllerBarBottom);
        ivSingUserMtvPlay =  (ImageView) activity.findViewById(R.id.ivSingUserMtvPlay);

        rl_sing_menu_operate_prompt =  (RelativeLayout) activity.findViewById(R.id.rl_sing_menu_operate_prompt);

        //首次进入歌曲点歌播放,提示按遥控器按钮显示菜单
        rl_sing_menu_operate_prompt.setVisibility(View.VISIBLE);
        // new Handler() binds to the looper of the calling thread, so this method must run on the
        // UI thread for aw to run there 8 seconds later.
        new Handler().postDelayed(new aw(this), HIDE_MENU_DURATION);

        tvSingSingleScore =  (TextView) activity.findViewById(R.id.tvSingSingleScore);
        tvSingTotalScore =  (TextView) activity.findViewById(R.id.tvSingTotalScore);
        llSingActivityWaiting =  (LinearLayout) activity.findViewById(R.id.llSingActivityWaiting);
        llSingActivityWaiting.setVisibility(View.VISIBLE);
        mVideoView = new cn.zenrevik.sing.tv.view.widget.b();
		// The boolean from the context helper decides which SurfaceView feeds the player and which
		// of the two view containers is hidden. It also selects one of two listener sets below.
		mUseSysVideoView = cn.zenrevik.sing.tv.context.e.a();
		mVideoView.a(mUseSysVideoView);
		if(mUseSysVideoView)
		{
			mVideoView.a((SurfaceView) activity.findViewById(R.id.syssurface));
			activity.findViewById(R.id.clVitamioVideoView).setVisibility(View.INVISIBLE);
		}
		else
		{
			mVideoView.b((SurfaceView)activity.findViewById(R.id.surface));
			activity.findViewById(R.id.rlSysVideoView).setVisibility(View.INVISIBLE);
		}

        sbSingControllerSeekBar =  (SeekBar) activity.findViewById(R.id.sbSingControllerSeekBar);
        tvSingControllerPlayedTime =  (TextView) activity.findViewById(R.id.tvSingControllerPlayedTime);
        tvSingControllerTotalTime =  (TextView) activity.findViewById(R.id.tvSingControllerTotalTime);
        llSingScore =  (ViewGroup) activity.findViewById(R.id.llSingScore);
        llSingScore.setVisibility(View.GONE);
        llSingPlayBufferFail =  (LinearLayout) activity.findViewById(R.id.llSingPlayBufferFail);
        llSingPlayBufferFail.setVisibility(View.GONE);
        mVideoView.a(2, 0.0f);
		if(mUseSysVideoView)
		{
			mVideoView.a(new cb(this));
			mVideoView.a(new ca(this));
			mVideoView.a(new cc(this));
			mVideoView.a(new bz(this));
			mVideoView.a(new by(this));
		}
		else
		{
			// Only the non-system player gets an explicit buffer: 1024 * 1024 * 2 = 2,097,152
			// bytes.
			mVideoView.c.setBufferSize(1024 * 1024 * 2);
			mVideoView.a(new cg(this));
			mVideoView.a(new cf(this));
			mVideoView.a(new ch(this));
			mVideoView.a(new ce(this));
			mVideoView.a(new cd(this));
		}
        // ax is registered whichever player mode was chosen.
        mVideoView.a(new ax(this));
        llSingVolumeController =  (LinearLayout) activity.findViewById(R.id.llSingVolumeController);
        llSingVolumeController.setVisibility(View.INVISIBLE);
        sb_sing_accomp_volume =  (SeekBar) activity.findViewById(R.id.sb_sing_accomp_volume);
        sb_sing_accomp_volume.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        sb_sing_microphone_volume =  (SeekBar) activity.findViewById(R.id.sb_sing_microphone_volume);
        sb_sing_microphone_volume.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        tv_sing_accomp_volume_prompt =  (TextView) activity.findViewById(R.id.tv_sing_accomp_volume_prompt);
        tv_sing_microphone_volume_prompt =  (TextView) activity.findViewById(R.id.tv_sing_microphone_volume_prompt);
        ll_sing_accomp_background =  (LinearLayout) activity.findViewById(R.id.ll_sing_accomp_background);
        ll_sing_microphone_background =  (LinearLayout) activity.findViewById(R.id.ll_sing_microphone_background);

        // Volumes are floats from 0.8 by default, so progress is set to their value times 100,
        // truncated by the int cast; 0.8 gives 80.
        sb_sing_microphone_volume.setProgress((int) (mMicrophoneVolume * 100));
        sb_sing_accomp_volume.setProgress((int) (mAccompVolume * 100));

        ll_sing_play_controller =  (LinearLayout) activity.findViewById(R.id.ll_sing_play_controller);
        rlSingCurrentMtvPrompt =  (RelativeLayout) activity.findViewById(R.id.rlSingCurrentMtvPrompt);
        rlSingNextMtvPrompt =  (RelativeLayout) activity.findViewById(R.id.rlSingNextMtvPrompt);
        tvSingCurrentMtvName =  (TextView) activity.findViewById(R.id.tvSingCurrentMtvName);
        tvSingNextMtvName =  (TextView) activity.findViewById(R.id.tvSingNextMtvName);

        ivSingMenuSwitchMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuSwitchMtv);
        ivSingMenuPauseMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuPauseMtv);
        ivSingMenuReplayMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuReplayMtv);
        ivSingMenuOriginalMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuOriginalMtv);
        ivSingMenuScoreMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuScoreMtv);
        ivSingMenuOrderedMtv =  (ImageView) activity.findViewById(R.id.ivSingMenuOrderedMtv);
        ivSingMenuMtvPlatform =  (ImageView) activity.findViewById(R.id.ivSingMenuMtvPlatform);
        flSingOrderedMtvList =  (FrameLayout) activity.findViewById(R.id.flSingOrderedMtvList);

        ivSingMenuAccompMtv.setOnClickListener(mOnClickListener);
        ivSingMenuAccompMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuPlayMtv.setOnClickListener(mOnClickListener);
        ivSingMenuPlayMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuSwitchMtv.setOnClickListener(mOnClickListener);
        ivSingMenuSwitchMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuPauseMtv.setOnClickListener(mOnClickListener);
        ivSingMenuPauseMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuReplayMtv.setOnClickListener(mOnClickListener);
        ivSingMenuReplayMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuOriginalMtv.setOnClickListener(mOnClickListener);
        ivSingMenuOriginalMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuScoreMtv.setOnClickListener(mOnClickListener);
        ivSingMenuScoreMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuOrderedMtv.setOnClickListener(mOnClickListener);
        ivSingMenuOrderedMtv.setOnFocusChangeListener(mOnFocusChangeListener);

        ivSingMenuMtvPlatform.setOnClickListener(mOnClickListener);
        ivSingMenuMtvPlatform.setOnFocusChangeListener(mOnFocusChangeListener);

        // The fragment is committed into flSingOrderedMtvList immediately. The container is then
        // made INVISIBLE rather than removed, so the fragment stays attached while the list is
        // hidden.
        mOrderedMtvFragment = new cn.zenrevik.sing.tv.view.fragment.k();
        mTransaction = ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction();
        mTransaction.replace(R.id.flSingOrderedMtvList, mOrderedMtvFragment)
                .commit();

        // INVISIBLE, not GONE, matters here: toggleOrderedMtvFragment and the LEFT/RIGHT key
        // branches compare with INVISIBLE exactly, so a GONE panel would block song switching and
        // make the toggle hide instead of show.
        flSingOrderedMtvList.setVisibility(View.INVISIBLE);
        ll_sing_play_controller.setVisibility(View.INVISIBLE);

        // Decodes the bitmaps with whatever slide bar size is set at this moment. ay is attached
        // to the slide bar's global layout only on the next line.
        createBitmap();
        ivSingMenuSlidebar.getViewTreeObserver().addOnGlobalLayoutListener(new ay(this));
    }

    /***
     * 创建图片资源
     */
    private void createBitmap() {
        // Each drawable is decoded through the utils helper at the slide bar size, as one normal
        // and one pressed image per menu button plus the disabled score image. All 19 fields set
        // here are the ones recycleBitmap frees.
        mBitmapAccomp =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.accomp_mtv,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapOrdered =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.sing_ordered_mtv,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapOriginal =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.original_normal,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapPause =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.pause_mtv,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapPlatform =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.sing_platform,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapPlay =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.play_mtv_normal,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapReplay =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.replay_mtv,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapScore =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.score_mtv,
                mSlideBarWidth, mSlideBarHeight);
        mBitmapSwitch =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.switch_mtv,
                mSlideBarWidth, mSlideBarHeight);

        mBitmapAccompPressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.accomp_mtv_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapOrderedPressed =  cn.zenrevik.sing.tv.utils.d.a(
                activity, R.drawable.sing_ordered_mtv_pressed, mSlideBarWidth,
                mSlideBarHeight);
        mBitmapOriginalPressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.original_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapPausePressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.pause_mtv_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapPlatformPressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.sing_platform_pressed, mSlideBarWidth,
                mSlideBarHeight);
        mBitmapPlayPressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.play_mtv_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapReplayPressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.replay_mtv_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapScorePressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.score_mtv_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapSwitchPressed =  cn.zenrevik.sing.tv.utils.d.a(activity,
                R.drawable.switch_mtv_pressed, mSlideBarWidth, mSlideBarHeight);
        mBitmapScoreDisable =  cn.zenrevik.sing.tv.utils.d.a(activity, R.drawable.score_mtv_disable, mSlideBarWidth, mSlideBarHeight);
    }

    /**
     * The layout params class must match the type of the view's parent, hence the flag. Both
     * branches apply the same slide bar width and height.
     */
    final  void setMenuMeasure(ImageView iv, boolean isFrameLayout) {
        if (isFrameLayout) {
            FrameLayout.LayoutParams lp =  new FrameLayout.LayoutParams(
                    mSlideBarWidth, mSlideBarHeight);
            iv.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(
                    mSlideBarWidth, mSlideBarHeight);
            iv.setLayoutParams(lp);
        }
    }

    /**
     * Registers this controller with the order logic so onCurrentMtvChanged opens songs. onStop
     * clears this and onStart sets it again.
     */
    private void processLogic() {
        lgcOrder.a(this);
    }

    /**
     * With firstTime the image is set at once, as open() does for the score button. Otherwise az
     * applies it after 200 ms on a Handler bound to the calling thread.
     */
    final  void updateMenuUI(boolean firstTime, final ImageView view, final Bitmap bmp) {
        if (firstTime) {
            view.setImageBitmap(bmp);
        } else {
            Handler handler =  new Handler();
            handler.postDelayed(new az(this, view, bmp), SLIDEBAR_TRANSLATE_DURATION);
        }
    }


    /**
     * Handles remote-control keys. Some branches return true to consume the key, while others
     * break and fall through to the superclass handler. BACK always returns true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {	
            // With the volume panel open, UP moves focus between the two volume bars. Since there
            // are only two, UP and DOWN both toggle between them.
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (llSingVolumeController.getVisibility() == View.VISIBLE) {
                    if (activity.getCurrentFocus() == sb_sing_accomp_volume) {   //当前焦点在伴唱音量上时
                        ll_sing_microphone_background.setBackgroundResource(R.drawable.volume_background_shape);
                        ll_sing_accomp_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        sb_sing_microphone_volume.requestFocus();
                    } else {
                        ll_sing_microphone_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        ll_sing_accomp_background.setBackgroundResource(R.drawable.volume_background_shape);
                        sb_sing_accomp_volume.requestFocus();
                    }
                    sendHideVolumeDialogMessage(HIDE_VOLUME_DIALOG_DURATION);
                    //当调控声音时恢复歌曲菜单隐藏时间
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    return true;
                } else {
                    // VISIBLE is 0, INVISIBLE 4 and GONE 8, so comparing with >= INVISIBLE tests
                    // that each panel is hidden either way. This differs from LEFT and RIGHT,
                    // which require INVISIBLE exactly.
                    if (flSingOrderedMtvList.getVisibility() >= View.INVISIBLE
                            && ll_sing_play_controller
                            .getVisibility() >= View.INVISIBLE
                            && llSingVolumeController
                            .getVisibility() >= View.INVISIBLE) {
                        // A pending double press on LEFT or RIGHT blocks opening the panel, so a
                        // stray UP inside that window only re-arms the menu timer.
                        if ((!hasFirstClickLeftButton)
                                && (!hasFirstClickRightButton)) {
                            showAccompVolumeDialog();
                            a_2.a(activity, "KS_UMENG_CONTROL_HOTKEY_VOLUME", "1");
                            sendHideVolumeDialogMessage(HIDE_VOLUME_DIALOG_DURATION);
                            //当调控声音时恢复歌曲菜单隐藏时间
                            sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                            return true;
                        }
                        sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    } else {
                        sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    }
                }
                break;
            }

            // Mirrors UP: focus alternates between the bars when the panel is open. Otherwise the
            // panel opens with the microphone bar focused instead of the accompaniment bar.
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (llSingVolumeController.getVisibility() == View.VISIBLE) {
                    if (activity.getCurrentFocus() == sb_sing_microphone_volume) {
                        ll_sing_microphone_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        ll_sing_accomp_background.setBackgroundResource(R.drawable.volume_background_shape);
                        sb_sing_accomp_volume.requestFocus();
                    } else {
                        ll_sing_accomp_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        ll_sing_microphone_background.setBackgroundResource(R.drawable.volume_background_shape);
                        sb_sing_microphone_volume.requestFocus();
                    }
                    sendHideVolumeDialogMessage(HIDE_VOLUME_DIALOG_DURATION);
                    //当调控声音时恢复歌曲菜单隐藏时间
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    return true;
                } else {
                    if (flSingOrderedMtvList.getVisibility() >= View.INVISIBLE
                            && ll_sing_play_controller
                            .getVisibility() >= View.INVISIBLE
                            && llSingVolumeController
                            .getVisibility() >= View.INVISIBLE) {
                        if ((!hasFirstClickLeftButton)
                                && (!hasFirstClickRightButton)) {
                            showMicrophoneVolumeDialog();
                            a_2.a(activity, "KS_UMENG_CONTROL_HOTKEY_VOLUME", "1");
                            sendHideVolumeDialogMessage(HIDE_VOLUME_DIALOG_DURATION);
                            //当调控声音时恢复歌曲菜单隐藏时间
                            sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                            return true;
                        }
                        sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    } else {
                        sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    }
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                //判断当前焦点是否在麦克风音量上
                if (activity.getCurrentFocus() == ll_sing_microphone_background) {
                    sb_sing_accomp_volume.requestFocus();
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    break;
                }
                // Song switching needs all three panels INVISIBLE exactly. A panel set to GONE
                // keeps LEFT from doing anything but re-arming the menu timer.
                if ((flSingOrderedMtvList.getVisibility() == View.INVISIBLE)
                        && (ll_sing_play_controller.getVisibility() == View.INVISIBLE)
                        && (llSingVolumeController.getVisibility() == View.INVISIBLE)) {
                    // Second press of a double press. The first press set the flag and scheduled
                    // bx on switchPreSongTimer after 2000 ms.
                    if (hasFirstClickLeftButton) {
                        long thisSwitchPreTime =  System
                                .currentTimeMillis();
                        // Example: if lLastSwitchPreTime is 1000 and this press comes at 1400, 400
                        // <= 500, so the press only records 1400 and re-arms the menu timer. At
                        // 1600 it would call openPre.
                        if (thisSwitchPreTime - lLastSwitchPreTime <= SWITCH_DURATION) {
                            lLastSwitchPreTime =  thisSwitchPreTime;
                            sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                            break;
                        }
                        openPre();
                        a_2.a(activity, "KS_UMENG_CONTROL_HOTKEY_NEXT", "1");
                    } else {
                        // Index 5 is the 左 character in "press the left arrow again to switch to
                        // the previous song", so the span colors only that one character yellow.
                        final  SpannableString spanString =  new SpannableString(
                                "再按一次 左 方向键切至上一首");
                        spanString.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        cn.zenrevik.sing.tv.utils.l.a(spanString, false);

                        // Arms the double press. bx is handed to a Timer, so it runs on that
                        // timer's own thread after 2000 ms.
                        hasFirstClickLeftButton =  true;
                        switchPreSongTimer.schedule(new bx(this), 2000);
                    }
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                } else {
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                //判断当前焦点是否在麦克风音量上
                if (activity.getCurrentFocus() == ll_sing_microphone_background) {
                    sb_sing_accomp_volume.requestFocus();
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                    break;
                }

                if ((flSingOrderedMtvList.getVisibility() == View.INVISIBLE)
                        && (ll_sing_play_controller.getVisibility() == View.INVISIBLE)
                        && (llSingVolumeController.getVisibility() == View.INVISIBLE)) {
                    // Same double-press flow as LEFT, with the right-hand timer, timestamp and
                    // openNext.
                    if (hasFirstClickRightButton) {
                        long thisSwitchNextTime =  System.currentTimeMillis();
                        // Example: with lLastSwitchNextTime at 5000, a press at 5300 gives 300 <=
                        // 500 and is swallowed, and the field becomes 5300. A press at 5600 after
                        // that would also be swallowed because it is measured from 5300.
                        if (thisSwitchNextTime - lLastSwitchNextTime <= SWITCH_DURATION) {
                            lLastSwitchNextTime =  thisSwitchNextTime;
                            sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                            break;
                        }
                        a_2.a(activity, "KS_UMENG_CONTROL_HOTKEY_NEXT", "1");
                        openNext();
                    } else {
                        // Index 5 is the 右 character in "press the right arrow again to switch to
                        // the next song", so only that character turns yellow.
                        final  SpannableString spanString =  new SpannableString(
                                "再按一次 右 方向键切至下一首");
                        spanString.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        cn.zenrevik.sing.tv.utils.l.a(spanString, false);
                        hasFirstClickRightButton =  true;
                        switchNextSongTimer.schedule(new bw(this), 2000);
                    }
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                } else {
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                }
                break;
            }

            // Does nothing while the volume panel is open. Otherwise it shows the menu only when
            // it is INVISIBLE and always re-arms the hide timer.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                if (llSingVolumeController.getVisibility() != View.VISIBLE) {
                    if (ll_sing_play_controller.getVisibility() == View.INVISIBLE) {
                        showSingMenu();
                    }
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                }
                break;
            }

            // Closes the ordered list and volume panel first, then toggles the menu unless a
            // toggle happened within the last MENU_TRANSLATE_DURATION.
            case KeyEvent.KEYCODE_MENU: {
                if (flSingOrderedMtvList.getVisibility() == View.VISIBLE) {//已点界面此时应该隐藏
                    hideOrderedMtv();
                }

                if (llSingVolumeController.getVisibility() == View.VISIBLE) {
                    hideAccompAndMicrophoneVolumeDialog();
                }

                // The flag keeps repeated MENU presses from toggling again while the slide
                // animation runs. The task on singMenuTimer is the only thing scheduled to follow
                // it.
                if (!mSingMenuClick) {
                    mSingMenuClick = true;
                    singMenuTimer.schedule(new bv(this) , MENU_TRANSLATE_DURATION);
                    toggleSingMenu();
                    sendHideMessageForSingMenu(HIDE_MENU_DURATION);
                }
                break;
            }

            // Closes the topmost thing in a fixed priority: ordered list, menu, volume panel,
            // order-by-phone panel. The exit dialog appears only when none is shown.
            case KeyEvent.KEYCODE_BACK: {
                if (flSingOrderedMtvList.getVisibility() == View.VISIBLE
                        && !mOrderedMtvClick) {// 已点界面此时应该隐藏
                    mOrderedMtvClick = true;
                    orderedMtvTimer.schedule(new bq(this), MENU_TRANSLATE_DURATION);
                    hideOrderedMtv();
                    showSingMenu();
                    // showSingMenu picks and stores a menu button when none is set, so
                    // mCurrentSingMenu is non-null by this line.
                    mCurrentSingMenu.requestFocus();
                } else if (ll_sing_play_controller.getVisibility() == View.VISIBLE
                        && !mSingMenuClick) {
                    mSingMenuClick = true;
                    singMenuTimer.schedule(new bv(this), MENU_TRANSLATE_DURATION);
                    hideSingMenu();
                } else if (llSingVolumeController.getVisibility() == View.VISIBLE) {
                    hideAccompAndMicrophoneVolumeDialog();
                } else if (llSingOrderByPhone.getVisibility() == View.VISIBLE) {
                    hideOrderByPhone();
                } else {
                    showExitDialog();
                }
                // BACK never reaches the superclass, so the activity is not finished by this key
                // directly; leaving goes through the exit dialog's buttons.
                return true;
            }
        }

        //其他的一些普通的处理
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clears both highlights before highlighting the accompaniment row, so only one row looks
     * selected. Focus then goes to its seek bar so LEFT/RIGHT adjust that volume.
     */
    private void showAccompVolumeDialog() {
        ll_sing_microphone_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        ll_sing_accomp_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        Animation animation =  AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        llSingVolumeController.startAnimation(animation);
        llSingVolumeController.setVisibility(View.VISIBLE);
        ll_sing_accomp_background.setBackgroundResource(R.drawable.volume_background_shape);
        sb_sing_accomp_volume.requestFocus();
    }

    /**
     * Same as the accompaniment panel, but highlights and focuses the microphone row.
     */
    private void showMicrophoneVolumeDialog() {
        ll_sing_microphone_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        ll_sing_accomp_background.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        Animation animation =  AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        llSingVolumeController.startAnimation(animation);
        llSingVolumeController.setVisibility(View.VISIBLE);
        ll_sing_microphone_background.setBackgroundResource(R.drawable.volume_background_shape);
        sb_sing_microphone_volume.requestFocus();
    }

    /**
     * Visibility becomes INVISIBLE immediately, so the key checks see the panel as hidden while
     * the fade-out plays.
     */
    final void hideAccompAndMicrophoneVolumeDialog() {
        Animation animation =  AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        llSingVolumeController.startAnimation(animation);
        llSingVolumeController.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the menu and its bottom bar, then restores focus to the last chosen button. On first
     * use it picks pause when playing and play otherwise, and records that choice.
     */
    final void showSingMenu() {
        ll_sing_play_controller.setVisibility(View.VISIBLE);

        llSingMtvControllerBarBottom.setVisibility(View.VISIBLE);

        Animation slideIn =  AnimationUtils.loadAnimation(activity, R.anim.player_bottom_in);
        ll_sing_play_controller.startAnimation(slideIn);

        if (mCurrentSingMenu != null) {
            mCurrentSingMenu.requestFocus();
        } else {
            if (mVideoView.e()) {
                ivSingMenuPlayMtv.setVisibility(View.INVISIBLE);
                ivSingMenuPauseMtv.setVisibility(View.VISIBLE);
                mCurrentSingMenu =  ivSingMenuPauseMtv;
                ivSingMenuPauseMtv.requestFocus();
            } else {
                ivSingMenuPauseMtv.setVisibility(View.INVISIBLE);
                ivSingMenuPlayMtv.setVisibility(View.VISIBLE);
                mCurrentSingMenu =  ivSingMenuPlayMtv;
                ivSingMenuPlayMtv.requestFocus();
            }
        }
    }

    /**
     * Only starts the slide-out here; visibility is left to ba, posted for 400 ms later. Until
     * then visibility checks still see the menu as VISIBLE.
     */
    final void hideSingMenu() {
        Animation slideOut =  AnimationUtils.loadAnimation(activity, R.anim.player_bottom_out);
        ll_sing_play_controller.startAnimation(slideOut);
        Handler handler =  new Handler();
        handler.postDelayed(new ba(this), MENU_TRANSLATE_DURATION);
    }

    /**
     * The list is made visible and focused first, then code 120 is posted on EventBus so its
     * receivers can refresh it.
     */
    private void showOrderedMtv() {
        flSingOrderedMtvList.setVisibility(View.VISIBLE);
        Animation slideIn =  AnimationUtils.loadAnimation(activity,
                R.anim.ordered_mtv_in);
        flSingOrderedMtvList.startAnimation(slideIn);
        flSingOrderedMtvList.requestFocus();
        //通知列表刷新
        Message msg =  new Message();
        msg.what =  120;
        EventBus.getDefault().post(msg);
    }

    /**
     * As with the menu, the list stays VISIBLE until bb runs 400 ms later, after the slide-out.
     */
    private void hideOrderedMtv() {
        Animation slideOut =  AnimationUtils.loadAnimation(activity,
                R.anim.ordered_mtv_out);
        flSingOrderedMtvList.startAnimation(slideOut);
        Handler handler =  new Handler();
        handler.postDelayed(new bb(this), MENU_TRANSLATE_DURATION);
    }

    /**
     * Acts only on a BACK key-down. The first press shows a hint and sets mHasFirstClick; any
     * later press finishes the activity, since the flag is never cleared here.
     */
    private void finishSingActivity(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHasFirstClick) {
                activity.finish();
            } else {
                cn.zenrevik.sing.tv.utils.l.a("再按一次'返回键'退出演唱", false);
                mHasFirstClick =  true;
            }
        }
    }

    /**
     * Removing the pending message first means only the latest deadline counts. Presses at 0 s and
     * 5 s hide the menu at 13 s, not at 8 s.
     */
    final void sendHideMessageForSingMenu(int duration) {
        mHideKeyboardHandler.removeMessages(HIDE_KEYBOARD_MSG_WHAT);
        mHideKeyboardHandler.sendEmptyMessageDelayed(HIDE_KEYBOARD_MSG_WHAT,duration);
    }

    /**
     * Same replace-the-pending-message pattern for the volume panel, on its own handler and what
     * code.
     */
    final void sendHideVolumeDialogMessage(int duration) {
        mHideVolumeHandler.removeMessages(HIDE_VOLUME_DIALOG_WHAT);
        mHideVolumeHandler.sendEmptyMessageDelayed(HIDE_VOLUME_DIALOG_WHAT,duration);
    }

    /***
     * 显示退出演唱的dialog
     */
    private void showExitDialog() {
        // Same dialog layout as the network-loss dialog, with the prompt "are you sure you want to
        // quit singing?". bc and bd are attached to the OK and cancel buttons.
        try {
            AlertDialog dialog =  new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.custom_alert_dialog);
            TextView tvPrompt =  (TextView) dialog.getWindow().findViewById(R.id.tvPlayControllerExitPrompt);
            tvPrompt.setText("您确定要退出演唱么？");

            dialog.getWindow().findViewById(R.id.btPlayControllerExitOk).setOnClickListener(new bc(this  , dialog));

            dialog.getWindow().findViewById(R.id.btPlayControllerExitCancel).setOnClickListener(new bd(this  , dialog));
        } catch (Exception e) {
            cn.zenrevik.a.e.b.c(TAG, "play mtv, show exit dialog error");
        }
    }

    /**
     * When hiding, the ordered list is closed too so it does not stay on screen without the menu.
     */
    final void toggleSingMenu() {
        if (ll_sing_play_controller.getVisibility() == View.VISIBLE) {
            hideSingMenu();
            if (flSingOrderedMtvList.getVisibility() == View.VISIBLE) {
                hideOrderedMtv();
            }
        } else {
            showSingMenu();
        }
    }

    /**
     * Only an exactly INVISIBLE list is shown. VISIBLE or GONE both take the hide branch.
     */
    final void toggleOrderedMtvFragment() {
        if (flSingOrderedMtvList.getVisibility() == View.INVISIBLE) {
            showOrderedMtv();
        } else {
            hideOrderedMtv();
        }
    }

    /**
     * The first use ever shows a one-time hint and stores a flag in the private preferences. The
     * menu and list are closed, codes 108 and 109 are posted in that order, and ItemListActivity
     * starts.
     */
    final  void showMtvPlatform() {
        final  SharedPreferences share =  activity.getSharedPreferences("kuwoTV", Context.MODE_PRIVATE);
        final boolean hasActivate =  share.getBoolean("hasActivatedSingActivity", false);
        if (hasActivate == false) {
            final  SpannableStringBuilder builder =  new SpannableStringBuilder();
            builder.append("按  返回键 回到演唱哦");
            // Indices 2 to 5 cover the space and the word 返回键 ("back key") in "press the back key
            // to return to singing", which are colored yellow.
            builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 2, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            cn.zenrevik.sing.tv.utils.l.a(builder, true);
            final  SharedPreferences.Editor editor =  share.edit();
            editor.putBoolean("hasActivatedSingActivity", true);
            // commit() writes the preferences synchronously, so the hint is not shown again even
            // if the next step fails.
            editor.commit();
        }

        //已点界面此时应该隐藏
        if (flSingOrderedMtvList.getVisibility() == View.VISIBLE) {
            hideOrderedMtv();
        }
        if (ll_sing_play_controller.getVisibility() == View.VISIBLE) {
            hideSingMenu();
        }
        Message msg1 =  new Message();
        msg1.what =  108;
        EventBus.getDefault().post(msg1);

        Message msg =  new Message();
        msg.what =  109;
        EventBus.getDefault().post(msg);

        Intent intent =  new Intent(activity, ItemListActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Hides the menu, fills in the address text and QR image, starts the server thread, then
     * slides the panel in.
     */
    private void showOrderByPhone() {
        hideSingMenu();
        // 生成显示IP和二维码
        generateQRCode();
        // Each call starts a new thread, and mServerThread keeps a reference to the latest one
        // only.
        startSocketServer();

        llSingOrderByPhone.setVisibility(View.VISIBLE);
        Animation slideIn =  AnimationUtils.loadAnimation(activity, R.anim.order_by_phone_in);
        llSingOrderByPhone.startAnimation(slideIn);
    }

    private void hideOrderByPhone() {
        Animation slideOut =  AnimationUtils.loadAnimation(activity, R.anim.order_by_phone_out);
        llSingOrderByPhone.startAnimation(slideOut);
        Handler handler =  new Handler();
        handler.postDelayed(new be(this), MENU_TRANSLATE_DURATION);
    }

    private void startSocketServer() {
        mServerThread = new Thread(new bu(this));
        mServerThread.start();
    }

    /**
     * Starts a new thread running br for the given socket and reader on each call.
     */
    private void startReadMessageThread(Socket socket , BufferedReader in) {
        new Thread(new br(this , socket , in)).start();
    }

    private void sendMessage(Socket socket , PrintWriter out, String msg) {
    }

    /**
     * 在新线程中读取客户端发送过来的消息
     *
     * @param socket
     */
    final void readClientMsg(Socket socket) {
        // One new thread running bf per call, so each client socket is read off the UI thread.
        new Thread(new bf(this , socket)).start();
    }

    /**
     * 生成点歌二维码图片，并将地址显示到视图上
     */
    private void generateQRCode() {

        //本机IP地址加端口
        final String strIp =  getLocalIpAddress() + ":" + 8384;

        // The port 8384 is appended to the address. If getLocalIpAddress returns null, Java string
        // concatenation makes the text "null:8384".
        tvSingLocalIP.setText(strIp);

        try {
            // On com.a.a.e the error is logged and a failure message shown. The image view keeps
            // whatever bitmap it had before.
            Bitmap bitmap = com.f.a.a.a(strIp , 350);
            ivSingQRBitmap.setImageBitmap(bitmap);

        } catch (com.a.a.e e) {
            cn.zenrevik.a.e.b.c(TAG, e.toString());
            cn.zenrevik.sing.tv.utils.l.a("二维码生成失败！");
        }
    }

    /**
     * 获得IP地址
     *
     * 获取不到非回环、非链路本地地址时返回null
     *
     * @return
     */
    private String getLocalIpAddress() {
        // Walks interfaces and their addresses in the order the platform returns them, and returns
        // the first that is neither loopback nor link-local. A SocketException is logged and gives
        // null.
        try {
            for (final Enumeration<NetworkInterface> en =  NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

                final NetworkInterface intf =  en.nextElement();
                for (final Enumeration<InetAddress> enumIpAddr =  intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    final InetAddress inetAddress =  enumIpAddr.nextElement();

                    // The address family is not checked, so whichever qualifying IPv4 or IPv6
                    // address comes first is the one used.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }

                }
            }
        } catch (final SocketException ex) {
            cn.zenrevik.a.e.b.c("WifiPreference IpAddress", ex.toString());
        }

        return null;

    }

    /**
     * 获得本地Mac
     *
     * @return
     */
    private String getLocalMacAddress() {
        // Reads the Wi-Fi service's current connection info and returns its MAC string as
        // reported.
        final WifiManager wifi =  (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info =  wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Taken from the same static y.a() call that open, openPre and openNext use. Its a(...) sets
     * or clears this controller as listener.
     */
    private cn.zenrevik.sing.tv.a.y lgcOrder = cn.zenrevik.sing.tv.a.y.a();
    private View.OnClickListener mOnClickListener = new bg(this);
    private View.OnFocusChangeListener mOnFocusChangeListener = new bj(this);
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new bk(this);
    /**
     * mHideKeyboardHandler gets the menu-hide message from sendHideMessageForSingMenu, and
     * mHideVolumeHandler gets the volume-panel message.
     */
    private Handler mHideKeyboardHandler = new bl(this);
    private Handler mHideVolumeHandler = new bm(this);
    Handler mUpdateConversationHandler = new bn(this);

    int mPosRepeatTime;
    /**
     * Set to 2 in the constructor and read by switchAccomp.
     */
    int mTrackNum;

    cn.zenrevik.sing.tv.a.c mlistLogic;

    Runnable mUpdateRunnable = new av(this);

    /**
     * Reads both volumes from the private preferences, defaulting to 0.8. The microphone value
     * goes to mSingLogic, and the accompaniment value goes to both channels of the player when it
     * exists.
     */
    final void initCommonPlayerVolume() {
        final  SharedPreferences settings =  activity.getSharedPreferences("kuwoTV", Context.MODE_PRIVATE);
        mAccompVolume =  settings.getFloat("accompVolume", 0.8f);
        mMicrophoneVolume =  settings.getFloat("microphoneVolume", 0.8f);

        mSingLogic.a(activity, mMicrophoneVolume);
        // Called from initData before initView creates the player, so on that first call this
        // branch is skipped.
        if(null != mVideoView) {
            mVideoView.a(mAccompVolume, mAccompVolume);
        }
    }

    /**
     * Called by the order logic once processLogic or onStart registers this controller. It takes
     * the same path as onStart.
     */
    @Override
    public void onCurrentMtvChanged(Mtv mtv) {
        open(mtv);
    }

    /**
     * Opens a song only when the network check passes; otherwise it runs the network-loss path. A
     * null song is accepted: it resets state, shows the waiting view and records "0", then stops.
     */
    public void open(Mtv mtv) {
        // When the check fails, nothing is reset and the waiting view is not touched.
        if (!cn.zenrevik.a.c.a.a().b()) {
            processNetworkUnavailable();
        } else {
            mCurrentPosition =  0;
            mbSwitchAcc =  false;
            mSwitchedTrack =  false;
            llSingActivityWaiting.setVisibility(View.VISIBLE);
            // With a null song, the waiting view stays visible, since nothing else in this method
            // hides it.
            if (mtv == null) {
                a_2.a(activity, "KS_UMENG_OPEN_MUSIC", "0");
            }else {
                a_2.a(activity, "KS_UMENG_OPEN_MUSIC", "1");
                final Message msg1 =  new Message();

                // Code 111 carries the new song as obj to EventBus receivers before any view is
                // updated.
                msg1.what =  111;
                msg1.obj =  mtv;
                EventBus.getDefault().post(msg1);

                llSingScore.setVisibility(View.GONE);
                rlSingCurrentMtvPrompt.setVisibility(View.VISIBLE);
                rlSingNextMtvPrompt.setVisibility(View.VISIBLE);
                sendHideMessageForSingMenu(HIDE_MENU_DURATION_FIRST);

                mCurrentMtv =  mtv;
                tvSingCurrentMtvName.setText(mtv.name);
                // If there is no next song, the next-song label keeps its previous text.
                Mtv nextMtv = cn.zenrevik.sing.tv.a.y.a().i();
                if (null != nextMtv) {
                    tvSingNextMtvName.setText(nextMtv.name);
                }
                tvSingSingleScore.setText("0");
                tvSingTotalScore.setText("0");
                llSingPlayBufferFail.setVisibility(View.GONE);
                // With an echo track the stored choice decides the button. 2, the value
                // switchAccomp stores after moving to track 2, shows the original button. Any
                // other value shows the accompaniment button.
                if (mtv.hasEcho) {
                    final int type =  cn.zenrevik.a.b.a.a("mtv_ori_accomp", 2);
                    if (type == 2) {
                        ivSingMenuAccompMtv.setVisibility(View.INVISIBLE);
                        ivSingMenuOriginalMtv.setVisibility(View.VISIBLE);
                        ivSingMenuAccompMtv.setEnabled(true);
                        ivSingMenuOriginalMtv.setEnabled(true);
                        // Focus moves only if one of the two track buttons was the last chosen
                        // menu item, so focus elsewhere in the menu is left alone.
                        if (mCurrentSingMenu == ivSingMenuAccompMtv || mCurrentSingMenu == ivSingMenuOriginalMtv)
                            ivSingMenuOriginalMtv.requestFocus();
                    } else {
                        ivSingMenuOriginalMtv.setVisibility(View.INVISIBLE);
                        ivSingMenuAccompMtv.setVisibility(View.VISIBLE);
                        ivSingMenuOriginalMtv.setEnabled(true);
                        ivSingMenuAccompMtv.setEnabled(true);
                        if (mCurrentSingMenu == ivSingMenuAccompMtv || mCurrentSingMenu == ivSingMenuOriginalMtv)
                            ivSingMenuAccompMtv.requestFocus();
                    }
                } else {
                    ivSingMenuOriginalMtv.setVisibility(View.INVISIBLE);
                    ivSingMenuAccompMtv.setVisibility(View.VISIBLE);
                    // Without an echo track, both track buttons are disabled and the accompaniment
                    // one is shown.
                    ivSingMenuOriginalMtv.setEnabled(false);
                    ivSingMenuAccompMtv.setEnabled(false);
                    if (mCurrentSingMenu == ivSingMenuAccompMtv || mCurrentSingMenu == ivSingMenuOriginalMtv)
                        ivSingMenuAccompMtv.requestFocus();
                }
                //无歌词时显灰色评分图标
                if (mtv.hasKdatx){
                    // updateMenuUI with true sets the image at once. The disabled bitmap marks
                    // songs whose hasKdatx is false, and the score panel is hidden for them.
                    ivSingMenuScoreMtv.setEnabled(true);
                    updateMenuUI(true , ivSingMenuScoreMtv , mBitmapScore);
                }
                else{
                    llSingScore.setVisibility(View.GONE);
                    ivSingMenuScoreMtv.setEnabled(false);
                    updateMenuUI(true , ivSingMenuScoreMtv , mBitmapScoreDisable);
                }
                // The same f, a(0,0), d sequence as processNetworkUnavailable runs before the new
                // song's rid is passed on.
                mVideoView.f();
                mVideoView.a(0.0f, 0.0f);
                mVideoView.d();
                setVideoURI(mtv);
            }
        }
    }

    private void setVideoURI(Mtv mtv) {
        // Passes the song's rid and a bi callback to mlistLogic. No player source is set in this
        // method itself.
        mlistLogic.a(mtv.rid,new bi(this));
    }

    /**
     * 播放上一首
     */
    public  synchronized void openPre(){
        // Synchronized on this controller, so concurrent callers take turns. Any exception from
        // the order logic is logged and dropped.
        try {
            cn.zenrevik.sing.tv.a.y.a().g();
        } catch (Exception e) {
            cn.zenrevik.a.e.b.a(e);
        }
    }
    /**
     * 播放下一首
     */
    public  synchronized void openNext(){
        // Same as openPre, but calls h() on the order logic.
        try {
            cn.zenrevik.sing.tv.a.y.a().h();
        } catch (Exception e) {
            cn.zenrevik.a.e.b.a(e);
        }
    }

    /**
     * Uses e() to choose between f() and g(), then syncs the play/pause buttons. Any exception is
     * logged, so the buttons may not be updated then.
     */
    final void clickPlayOrPause() {
        try {
            if (mVideoView.e()) {
                mVideoView.f();
            } else {
                mVideoView.g();
            }
            updatePausePlay();
        } catch (Exception e) {
            cn.zenrevik.a.e.b.a(e);
        }
    }

    /**
     * 原唱与伴唱之间切换，并记住选择
     */
    final void switchAccomp() {
        // Marks the song as switched, then flips tracks by the player's h() value. The new choice
        // is stored under mtv_ori_accomp so open() shows the matching button for later songs.
        mbSwitchAcc =  true;
        // From h() == 1 it moves to track 2. With the system view this happens only when more than
        // 2 tracks were counted, but the preference and buttons change either way.
        if (mVideoView.h() == 1) {
            if (mUseSysVideoView) {
                if (mTrackNum > 2) {
                    mVideoView.b(2);
                }
            } else {
                mVideoView.b(2);
            }
            // Stores 2 and shows a hint that the accompaniment will play automatically from now
            // on.
            cn.zenrevik.a.b.a.b("mtv_ori_accomp", 2).commit();
            ivSingMenuAccompMtv.setVisibility(View.INVISIBLE);
            ivSingMenuOriginalMtv.setVisibility(View.VISIBLE);
            ivSingMenuOriginalMtv.requestFocus();
            cn.zenrevik.sing.tv.utils.l.a("以后自动播放伴唱", false);
        } else {
            mVideoView.b(1);
            // Stores 1 and shows a hint that the original vocal will play automatically from now
            // on.
            cn.zenrevik.a.b.a.b("mtv_ori_accomp", 1).commit();
            ivSingMenuOriginalMtv.setVisibility(View.INVISIBLE);
            ivSingMenuAccompMtv.setVisibility(View.VISIBLE);
            ivSingMenuAccompMtv.requestFocus();
            cn.zenrevik.sing.tv.utils.l.a("以后自动播放原唱", false);
        }
        // The accompaniment volume is applied to both channels again after the track change.
        mVideoView.a(mAccompVolume, mAccompVolume);
    }

    /**
     * Shows pause while e() is true and play otherwise. Focus moves only when the hidden button
     * was the last chosen one; mCurrentSingMenu itself is not changed here.
     */
    final void updatePausePlay() {
        if (mVideoView.e()) {
            ivSingMenuPlayMtv.setVisibility(View.INVISIBLE);
            ivSingMenuPauseMtv.setVisibility(View.VISIBLE);
            if (mCurrentSingMenu == ivSingMenuPlayMtv) {
                ivSingMenuPauseMtv.requestFocus();
            }
        } else {
            ivSingMenuPauseMtv.setVisibility(View.INVISIBLE);
            ivSingMenuPlayMtv.setVisibility(View.VISIBLE);
            if (mCurrentSingMenu == ivSingMenuPauseMtv) {
                ivSingMenuPlayMtv.requestFocus();
            }
        }
    }

    /**
     * Returns false when the player view is missing or e() throws IllegalStateException, which is
     * logged.
     */
    final boolean isPlaying() {
        boolean bl =  false;
        try {
            bl =  ((mVideoView != null) && mVideoView.e());
        } catch (IllegalStateException e) {
            cn.zenrevik.a.e.b.c(TAG, e.toString());
        }
        return bl;
    }

    /**
     * Calls f() only when the player view exists.
     */
    final void stopPlayer() {
        if (mVideoView != null) {
            mVideoView.f();
        }
    }

    /**
     * Calls g() only when the player view exists.
     */
    final void startPlayer() {
        if (mVideoView != null) {
            mVideoView.g();
        }
    }

}
