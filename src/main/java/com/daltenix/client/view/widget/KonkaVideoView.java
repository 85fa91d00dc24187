/*
 * Plays a video URI on this SurfaceView through a PlayerWrapper, exposing it as
 * MediaController.MediaPlayerControl and VideoControl. Every player call goes to the static
 * PlayerWrapper.getPlayer(), while the mediaPlayer field only records whether a player is open.
 * openVideo returns until both a URI and a surface holder exist, then registers this view's
 * handler objects, sets the data source and display, and prepares asynchronously in PREPARING
 * state. currentState and targetState gate start, pause and seeks; a seek asked for before
 * playback is kept in pendingSeek.
 */
package com.daltenix.client.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.daltenix.client.controller.BaseController;
import com.media.player.wrapper.PlayerWrapper;

import java.io.IOException;

public class KonkaVideoView extends SurfaceView implements MediaController.MediaPlayerControl, VideoControl {
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_SUSPEND = 6;
	private static final int STATE_RESUME = 7;
	private static final int STATE_SUSPEND_UNSUPPORTED = 8;

	private Uri videoUri;
	/**
	 * Tested only for null; no method is called on it, since calls go through
	 * PlayerWrapper.getPlayer().
	 */
	PlayerWrapper mediaPlayer = null;

	private Context context;

	int videoWidth;
	int videoHeight;
	/**
	 * Set to PlaybackState.RENDER_SYSTEM by the constructors and only read back by getRenderMode.
	 */
	private int renderMode;
	private int cachedDuration;
	private int audioTrack = 1;

	int currentState = STATE_IDLE;
	int targetState = STATE_IDLE;
	int displayMode = 1;

	SurfaceHolder surfaceHolder = null;
	float videoAspectRatio;
	int bufferPercentage;
	int fixedWidth;
	int fixedHeight;
	float scaleRatio = 0f;

	/**
	 * Milliseconds of a seek requested outside playback; 0 means none. Cleared by setVideoURI and
	 * by a seek that reaches the player.
	 */
	long pendingSeek;
	private boolean seekForwardAllowed = true;

	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

	public KonkaVideoView(Context context) {
		super(context);
		renderMode = PlaybackState.RENDER_SYSTEM;
		initVideoView(context);
	}

	public KonkaVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		renderMode = PlaybackState.RENDER_SYSTEM;
		initVideoView(context);
	}

	public KonkaVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Chooses the view size from the screen and an aspect ratio: layout 2 fills the screen, 3
	 * covers it, 0 keeps a smaller video's own height, others fit inside. A 640x360 video at ar
	 * 1.778 under layout 0 on 1920x1080 gives 640x360.
	 */
	public final void setVideoLayout(int videoLayout, float ar) {
		ViewGroup.LayoutParams videoViewParams = getLayoutParams();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		float viewAspect = (float) screenWidth / screenHeight;
		float requestedRatio = ar;
		ar = (ar <= 0.01f) ? videoAspectRatio : ar;

		boolean bChangeSurfaceSize = false;
		boolean bFullWindow = false;

		fixedHeight = videoHeight;
		fixedWidth = videoWidth;

		if (videoLayout == 0 && fixedWidth < screenWidth && fixedHeight < screenHeight) {
			bChangeSurfaceSize = true;
		} else {
			bFullWindow = videoLayout == 2;
		}
		if (bChangeSurfaceSize) {
			videoViewParams.width = (int) (ar * videoHeight);
			videoViewParams.height = videoHeight;
		} else if (videoLayout == 3) {
			videoViewParams.width = viewAspect > ar ? screenWidth : (int) (screenHeight * ar);
			videoViewParams.height = viewAspect < ar ? screenHeight : (int) (screenWidth / ar);
		} else {
			videoViewParams.width = bFullWindow || viewAspect < ar ? screenWidth : (int) (screenHeight * ar);
			videoViewParams.height = bFullWindow || viewAspect > ar ? screenHeight : (int) (screenWidth / ar);
		}
		setLayoutParams(videoViewParams);
		// The surface buffer keeps the video's pixel size while the view is scaled.
		getHolder().setFixedSize(fixedWidth, fixedHeight);
		displayMode = videoLayout;
		scaleRatio = requestedRatio;
	}

	private void initVideoView(Context context) {
		this.context = context;
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;

		// The volume keys change media volume while this
		// activity is shown.
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	@Override
	public final void setVideoURI(Uri videoUri) {
		this.videoUri = videoUri;
		pendingSeek = 0L;
		openVideo();
		// A new layout pass lets onMeasure pick up the new video size.
		requestLayout();
		invalidate();
	}

	@Override
	public final void stopPlayback() {
		// If stop or release throws IllegalStateException, the field and both states are left as
		// they were.
		if (mediaPlayer != null) {
			try {
				PlayerWrapper.getPlayer().stop();
				PlayerWrapper.getPlayer().release();
				mediaPlayer = null;
				currentState = STATE_IDLE;
				targetState = STATE_IDLE;
			} catch (IllegalStateException e) {
				// fail to stop mediaplayer
			}
		}
	}

	final void openVideo() {
		if (videoUri == null || surfaceHolder == null)
			return;

		// ask the music service to pause its playback
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// Passing false keeps targetState across the reopen.
		releaseMediaPlayer(false);

		try {
			cachedDuration = -1;
			bufferPercentage = 0;

			mediaPlayer =  new PlayerWrapper();
			// All handlers are registered before setDataSource and prepareAsync so no early
			// callback is missed.
			PlayerWrapper.getPlayer().setOnPreparedListener(preparedHandler);
			PlayerWrapper.getPlayer().setOnVideoSizeChangedListener(videoSizeListener);
			PlayerWrapper.getPlayer().setOnCompletionListener(completionHandler);
			PlayerWrapper.getPlayer().setOnErrorListener(errorHandler);
			PlayerWrapper.getPlayer().setOnBufferingUpdateListener(bufferingHandler);
			PlayerWrapper.getPlayer().setOnInfoListener(infoHandler);
			PlayerWrapper.getPlayer().setOnSeekCompleteListener(seekCompleteHandler);
			PlayerWrapper.getPlayer().setDataSource(context, videoUri);
			PlayerWrapper.getPlayer().setDisplay(surfaceHolder);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			PlayerWrapper.getPlayer().setScreenOnWhilePlaying(true);
			// Returns at once; the player reports completion of preparing to preparedHandler.
			PlayerWrapper.getPlayer().prepareAsync();
			currentState = STATE_PREPARING;
		} catch (IOException ex) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorHandler.onError(PlayerWrapper.getPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorHandler.onError(PlayerWrapper.getPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	/**
	 * Resets and releases the shared player; true also returns targetState to IDLE.
	 */
	private void releaseMediaPlayer(boolean resetTarget) {
		if (mediaPlayer != null) {
			PlayerWrapper.getPlayer().reset();
			PlayerWrapper.getPlayer().release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (resetTarget)
				targetState = STATE_IDLE;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		return super.onKeyDown(keyCode, ev);
	}

	private SurfaceHolder.Callback surfaceCallback = new KonkaSurfaceCallback(this);

	private MediaPlayer.OnSeekCompleteListener seekCompleteHandler = new KonkaSeekCompleteListener(this);

	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new KonkaVideoSizeChangedListener(this);

	private MediaPlayer.OnInfoListener infoHandler = new KonkaInfoListener(this);

	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new KonkaBufferingUpdateListener(this);

	private MediaPlayer.OnErrorListener errorHandler = new KonkaErrorListener(this);

	private MediaPlayer.OnPreparedListener preparedHandler = new KonkaPreparedListener(this);

	private MediaPlayer.OnCompletionListener completionHandler = new KonkaCompletionListener(this);

	@Override
	public void start() {
		if (isInPlaybackState()) {
			PlayerWrapper.getPlayer().start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && PlayerWrapper.getPlayer().isPlaying()) {
			PlayerWrapper.getPlayer().pause();
			currentState = STATE_PAUSED;
		}
		targetState = STATE_PAUSED;
	}

	/**
	 * In SUSPEND without a surface only RESUME is recorded; SUSPEND_UNSUPPORTED reopens the URI;
	 * other states do nothing.
	 */
	public final void resume() {
		if (surfaceHolder == null && currentState == STATE_SUSPEND) {
			targetState = STATE_RESUME;
			return;
		}
		if (currentState == STATE_SUSPEND_UNSUPPORTED) {
			openVideo();
			return;
		} else {
			return;
		}
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			if (cachedDuration > 0) {
				return cachedDuration;
			}
			cachedDuration = PlayerWrapper.getPlayer().getDuration();
			return cachedDuration;
		} else {
			cachedDuration = -1;
			return cachedDuration;
		}
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState())
			return PlayerWrapper.getPlayer().getCurrentPosition();
		else
			return 0;
	}

	/**
	 * Seeks immediately in a playback state, otherwise stores it: 90000 while PREPARING sets
	 * pendingSeek to 90000, and the same call while playing seeks and clears it.
	 */
	public final void seekOrDefer(long position) {
		if (isInPlaybackState()) {
			PlayerWrapper.getPlayer().seekTo((int) position);
			pendingSeek = 0L;
		} else {
			pendingSeek = position;
		}
	}

	@Override
	public boolean isPlaying() {
		// Asks the player itself, but only once a playback state is reached.
		return isInPlaybackState() && PlayerWrapper.getPlayer().isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null)
			return bufferPercentage;
		else
			return 0;
	}

	private boolean isInPlaybackState() {
		// PAUSED, PLAYING and the suspend-type states all count as playable.
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
				&& currentState != STATE_PREPARING;
	}

	@Override
	public final void setVolume(float left, float right) {
		// The two channel gains go to the player unchanged whenever a player is open, in any
		// state.
		if (mediaPlayer != null) {
			PlayerWrapper.getPlayer().setVolume(left, right);
		}
	}

	@Override
	public final int getAudioTrack() {
		if (mediaPlayer != null) {
			return audioTrack + 1;
		} else {
			return 1;
		}
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public boolean canSeekForward() {
		return seekForwardAllowed;
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public void seekTo(int msec) {
		// Same rule as seekOrDefer, for an int position.
		if (isInPlaybackState()) {
			PlayerWrapper.getPlayer().seekTo(msec);
			pendingSeek = 0L;
		} else {
			pendingSeek = msec;
		}
	}

	@Override
	public final void setAudioTrack(int audiotrack) {
		if (mediaPlayer != null) {
			throw new RuntimeException("stub");
		}
	}

	@Override
	public final void seekToPosition(long position) {
		seekOrDefer(position);
	}

	@Override
	public final long getCurrentTime() {
		return getCurrentPosition();
	}

	@Override
	public final long getDurationMs() {
		return getDuration();
	}

	/**
	 * Each listener setter casts the controller, so a controller lacking the matching MediaPlayer
	 * listener interface throws ClassCastException here.
	 */
	@Override
	public final void setBufferingUpdateListener(BaseController listener) {
		bufferingUpdateListener = (MediaPlayer.OnBufferingUpdateListener) listener;
	}

	@Override
	public final void setPreparedListener(BaseController listener) {
		preparedListener = (MediaPlayer.OnPreparedListener) listener;

	}

	@Override
	public final void setCompletionListener(BaseController listener) {
		completionListener = (MediaPlayer.OnCompletionListener) listener;
	}

	@Override
	public final void setInfoListener(BaseController listener) {
		infoListener = (MediaPlayer.OnInfoListener) listener;
	}

	@Override
	public final void setErrorListener(BaseController listener) {
		errorListener = (MediaPlayer.OnErrorListener) listener;
	}

	@Override
	public final void setTouchListener(BaseController listener) {
		// The controller must implement View.OnTouchListener for this cast to succeed.
		setOnTouchListener((android.view.View.OnTouchListener) listener);
	}

	@Override
	public final int getRenderMode() {
		return renderMode;
	}

	@Override
	public final void onVideoSizeChanged(int width, int height) {
		setVideoLayout(2, 0.0f);
	}
}
