/*
 * Plays a video URI through LibVLC on this SurfaceView and presents it to callers through
 * Android's MediaController.MediaPlayerControl and MediaPlayer listener types. Opening needs both
 * a URI and a surface: setVideoURI and surfaceCreated each call openVideo, which returns early
 * until both exist, and surfaceDestroyed releases the player. KwEventListener turns player events
 * into currentState changes and listener calls, passing null where an Android MediaPlayer would
 * go. KwVoutCallback records the video size and aspect and re-runs setVideoLayout. currentState
 * tracks what the player is doing and targetState what was last asked for; start, pause, seeks and
 * volume reach the player only in a playback state.
 */
package cn.zenrevik.sing.tv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer.Event;
import org.videolan.libvlc.util.VLCInstance;

public class KwVideoView extends SurfaceView implements MediaController.MediaPlayerControl, BaseVideoView {
	/**
	 * isInPlaybackState treats ERROR, IDLE, PREPARING and PLAYBACK_COMPLETED as states where the
	 * player must not be driven.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_SUSPEND = 6;
	private static final int STATE_RESUME = 7;
	private static final int STATE_SUSPEND_UNSUPPORTED = 8;

	private Uri videoUri;
	/**
	 * Obtained once from VLCInstance.get() and used to build every player and Media this view
	 * opens.
	 */
	private LibVLC libVLC;
	/**
	 * Package-private so the nested listeners can read it; null while nothing is open, and
	 * replaced on each openVideo.
	 */
	org.videolan.libvlc.MediaPlayer mediaPlayer = null;
	
	private Context context;

	int videoWidth;
	int videoHeight;
	private PlayerType playerType = PlayerType.PLAYET_TYPE_KW;
	/**
	 * -1 means the length is not yet known; getDuration fills it.
	 */
	private int cachedDuration;
	/**
	 * Last track id accepted by setAudioTrack; reported as 1 when no player exists.
	 */
	private int audioTrack = 1;

	int currentState = STATE_IDLE;
	int targetState = STATE_IDLE;
	int displayMode = 1;

	SurfaceHolder surfaceHolder = null;
	/**
	 * Display aspect (width over height, with sample aspect applied) from KwVoutCallback;
	 * setVideoLayout falls back to it when no ratio is given.
	 */
	float videoAspectRatio;
	int bufferPercentage;
	int fixedWidth;
	int fixedHeight;
	/**
	 * Keeps the ratio exactly as passed to setVideoLayout, before the fallback to
	 * videoAspectRatio.
	 */
	float scaleRatio = 0f;

	private boolean seekForwardAllowed = true;

	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	RecordStateListener recordStateListener;
	/**
	 * Whether onPrepared has been raised for the media now open; it waits for the first Playing
	 * event that knows the length.
	 */
	boolean preparedRaised;

	public KwVideoView(Context context) {
		super(context);
		initVideoView(context);
	}

	public KwVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	public KwVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public final void setVideoLayout(int videoLayout, int ar) {
		setVideoLayout(videoLayout, (float) ar);
	}

	/**
	 * Layout 0 keeps the video's own height when the video is smaller than the screen, layout 2
	 * fills the screen, layout 3 covers the screen and overflows, and other values fit inside it.
	 * For example, on 1920x1080 (aspect 1.778) with ar 1.333, layout 1 gives 1440x1080 and layout
	 * 3 gives 1920x1440.
	 */
	public final void setVideoLayout(int videoLayout, float ar) {
		ViewGroup.LayoutParams videoViewParams = getLayoutParams();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		float viewAspect = (float) screenWidth / screenHeight;
		float requestedRatio = ar;
		// A ratio of 0.01 or less means "use the video's own aspect", so onVideoSizeChanged can
		// pass 0.
		ar = (ar <= 0.01f) ? videoAspectRatio : ar;

		boolean bChangeSurfaceSize = false;
		boolean bFullWindow = false;

		fixedHeight = videoHeight;
		fixedWidth = videoWidth;

		// Layout 0 keeps the video's native height only if both dimensions fit the screen;
		// otherwise it falls through to the fit rules below.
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
		// The surface buffer stays at the video's pixel size while the layout params above scale
		// the view.
		getHolder().setFixedSize(fixedWidth, fixedHeight);
		displayMode = videoLayout;
		scaleRatio = requestedRatio;
	}

	/**
	 * Called by every constructor; registering the surface callback here is what later triggers
	 * openVideo.
	 */
	private void initVideoView(Context context) {
		this.context = context;
		videoWidth = 0;
		videoHeight = 0;
		libVLC = VLCInstance.get();
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;

		// The volume keys change media volume while the hosting activity is shown.
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	@Override
	public final void setVideoURI(Uri videoUri) {
		this.videoUri = videoUri;
		openVideo();
	}

	@Override
	public final void stopPlayback() {
		if (mediaPlayer != null) {
			if (!isPlaying()) 
				start();
			mediaPlayer.stop();
			mediaPlayer.release();
			// With the field null, isPlaying and isInPlaybackState report false until the next
			// openVideo.
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	/**
	 * Each call discards any previous player and builds a new one for videoUri.
	 */
	final void openVideo() {
		if (videoUri == null || surfaceHolder == null)
			return;

		// ask the music service to pause its playback
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// Passing false keeps targetState, so a start or pause requested before the surface was
		// ready still stands.
		releaseMediaPlayer(false);

		try {
			// Per-media values are reset so nothing from the previous video is reported for the
			// new one.
			cachedDuration = -1;
			bufferPercentage = 0;
			preparedRaised = false;

			mediaPlayer =  new org.videolan.libvlc.MediaPlayer(libVLC);
			// The listener is set before play() so the first Playing event is not lost.
			mediaPlayer.setEventListener(eventListener);
			Media mainVideo = new Media(libVLC, videoUri);
			mediaPlayer.setMedia(mainVideo);
			// The player holds its own reference to the media; this one is no longer needed.
			mainVideo.release();
			// The video output has to be bound to this SurfaceView before play() or there is
			// nowhere to render.
			mediaPlayer.getVLCVout().setVideoView(this);
			mediaPlayer.getVLCVout().attachViews();
			mediaPlayer.play();
			mediaPlayer.getVLCVout().addCallback(vlcVoutCallback);
			// The state stays PREPARING until KwEventListener receives a Playing event.
			currentState = STATE_PREPARING;
		} catch (Exception ex) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			if (errorListener != null) {
				errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
	}

	/**
	 * Passing true resets targetState to IDLE and false leaves it. Listeners are
	 * cleared before stop() so events raised while stopping reach no handler. The Media is
	 * detached from the player before it is released.
	 */
	private void releaseMediaPlayer(boolean clearTarget) {
		if (mediaPlayer != null) {
			Media mainVideo = mediaPlayer.getMedia();
			if (mainVideo != null) {
				mainVideo.setEventListener(null);
				mediaPlayer.setEventListener(null);
				mediaPlayer.stop();
				mediaPlayer.setMedia(null);
				mainVideo.release();
			}
			// The player is released even when it has no Media attached.
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (clearTarget)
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

	private SurfaceHolder.Callback surfaceCallback = new KwSurfaceCallback(this);

	@Override
	public void start() {
		synchronized (this) {
			if(isInPlaybackState()) {
				mediaPlayer.play();
				currentState = STATE_PLAYING;
			}
			targetState = STATE_PLAYING;
		}
	}

	@Override
	public void pause() {
		synchronized (this) {
			if(isInPlaybackState() && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			}
			targetState = STATE_PAUSED;
		}
	}

	/**
	 * With no surface while SUSPEND, only RESUME is recorded as the target; SUSPEND_UNSUPPORTED
	 * reopens the current URI; any other state does nothing.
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
			cachedDuration = (int) mediaPlayer.getLength();
			return cachedDuration;
		} else {
			cachedDuration = -1;
			return cachedDuration;
		}
	}

	@Override
	public int getCurrentPosition() {
		return (int) getPlayerCurrentPosition();
	}

	/**
	 * Seeks outside a playback state are dropped, not deferred.
	 */
	private void seekIfInPlayback(long position) {
		if (isInPlaybackState()) 
			mediaPlayer.setTime(position);
	}

	@Override
	public boolean isPlaying() {
		synchronized (this) {
			return mediaPlayer != null && currentState == STATE_PLAYING;
		}
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null)
			return bufferPercentage;
		else
			return 0;
	}

	private boolean isInPlaybackState() {
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
				&& currentState != STATE_PREPARING && currentState != STATE_PLAYBACK_COMPLETED;
	}

	@Override
	public final void setVolume(float left, float right) {
		if (isInPlaybackState()) {
			// LibVLC takes an integer percent, so the louder channel is scaled: (0.5, 0.8) gives
			// 80.
			int volumeNew = (int)(Math.max(left, right) * 100f);
			mediaPlayer.setVolume(volumeNew);
		}
	}

	@Override
	public final int getAudioTrack() {
		if (mediaPlayer != null) {
			return audioTrack;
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
		seekIfInPlayback(msec);
	}

	@Override
	public final boolean setAudioTrack(int audiotrack) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				if (mediaPlayer.getAudioTracksCount() > 1) {
					if (mediaPlayer.setAudioTrack(audiotrack)) {
						audioTrack = audiotrack;
						Log.e("audiotrack", "setAudioTrack success:" + audiotrack);
						return true;
					} else {
						Log.e("audiotrack", "setAudioTrack Error:" + audiotrack);
					}
				}
			} catch (Throwable e) {
			}
		}
		return false;
	}

	@Override
	public final void seekToPosition(long position) {
		seekIfInPlayback(position);
	}

	@Override
	public final long getPlayerCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getTime() : 0L;
	}

	@Override
	public final long getPlayerDuration() {
		return getDuration();
	}

	@Override
	public final void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	@Override
	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public final void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		infoListener = listener;
	}

	@Override
	public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public final void setPlayerType(PlayerType playerType) {
		this.playerType = playerType;
	}

	@Override
	public final PlayerType getPlayerType() {
		return playerType;
	}

	/**
	 * VLC buffers by itself; the size is not passed on.
	 */
	@Override
	public final void setBufferSize(int bufferSizeKb) {
	}

	@Override
	public final void setRecordStateListener(RecordStateListener recordStateListener) {
		this.recordStateListener = recordStateListener;
	}

	/**
	 * The reported size is ignored; it always relays out in full-window mode with ratio 0, so
	 * videoAspectRatio is used.
	 */
	public final void onVideoSizeChanged(int width, int height) {
		setVideoLayout(2, 0.0f);		
	}

	final org.videolan.libvlc.MediaPlayer.EventListener eventListener = new KwEventListener(this);

	private IVLCVout.Callback vlcVoutCallback = new KwVoutCallback(this);

	/**
	 * Opens the video once the surface exists and releases the player when it goes.
	 */
	static class KwSurfaceCallback implements SurfaceHolder.Callback {
		private final KwVideoView view;

		KwSurfaceCallback(KwVideoView view) {
			this.view = view;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder must be stored before openVideo, which returns while it is null.
			view.surfaceHolder = holder;
			view.openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the holder makes later openVideo calls wait for a new surface; true also
			// resets targetState.
			view.surfaceHolder = null;
			view.releaseMediaPlayer(true);
		}
	}

	/**
	 * Turns the player's events into the view's state and the Android listeners' calls. The first
	 * Playing event that knows the length counts as prepared: onPrepared, onInfo and startRecord.
	 */
	static class KwEventListener implements org.videolan.libvlc.MediaPlayer.EventListener {
		private final KwVideoView view;

		KwEventListener(KwVideoView view) {
			this.view = view;
		}

		@Override
		public void onEvent(Event event) {
			switch (event.type) {
			case Event.Playing:
				view.currentState = STATE_PLAYING;
				// A Playing event while the length is still 0 only updates the state; the first
				// one with a length raises the three callbacks once per opened media.
				if (!view.preparedRaised && view.mediaPlayer.getLength() > 0) {
					view.preparedRaised = true;
					if (view.preparedListener != null) {
						// Null stands in the MediaPlayer argument because playback runs on LibVLC,
						// not an Android MediaPlayer.
						view.preparedListener.onPrepared(null);
					}
					if (view.infoListener != null) {
						view.infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
					}
					if (view.recordStateListener != null) {
						view.recordStateListener.startRecord();
					}
				}
				break;
			case Event.Paused:
				view.currentState = STATE_PAUSED;
				break;
			case Event.EndReached:
				// COMPLETED is not a playback state, so start and seeks stop reaching the player
				// until the video is reopened.
				view.currentState = STATE_PLAYBACK_COMPLETED;
				view.targetState = STATE_PLAYBACK_COMPLETED;
				if (view.completionListener != null) {
					view.completionListener.onCompletion(null);
				}
				break;
			case Event.EncounteredError:
				view.currentState = STATE_ERROR;
				view.targetState = STATE_ERROR;
				if (view.errorListener != null) {
					view.errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
				break;
			case Event.Buffering:
				// LibVLC reports buffering as a float percent; it is truncated for the listener.
				view.bufferPercentage = (int) event.getBuffering();
				if (view.bufferingUpdateListener != null) {
					view.bufferingUpdateListener.onBufferingUpdate(null, view.bufferPercentage);
				}
				break;
			}
		}
	}

	/**
	 * Takes the video's size from the player and lays the view out again.
	 */
	static class KwVoutCallback implements IVLCVout.Callback {
		private final KwVideoView view;

		KwVoutCallback(KwVideoView view) {
			this.view = view;
		}

		@Override
		public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
				int sarNum, int sarDen) {
			view.videoWidth = width;
			view.videoHeight = height;
			// Sample aspect corrects the pixel width: 720x576 with sar 16/15 gives 720*16/15/576 =
			// 1.333. A zero height yields 0.
			view.videoAspectRatio = height > 0 ? (float) width * sarNum / sarDen / height : 0f;
			view.onVideoSizeChanged(width, height);
		}
	}
}
