/*
 * Plays a video from a URI on its own SurfaceView using Android's MediaPlayer, offering both
 * MediaPlayerControl and BaseVideoView controls. Both setVideoURI and surface creation call
 * openVideo, which builds and asynchronously prepares a player only once a URI and a surface both
 * exist. The prepared callback then replays any parked seek and starts playback by itself. Most
 * nested listener classes write this view's package-visible fields, such as state, video size and
 * buffer percentage, and then forward the event to the listener the user set. Destroying the
 * surface releases the player.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

public class SystemVideoView extends SurfaceView implements
		MediaController.MediaPlayerControl, BaseVideoView {
	// all possible internal states
	private static final int PLAYER_ERROR = -1;
	/**
	 * isInPlaybackState treats every value except ERROR, RELEASED and PREPARING as a player that
	 * accepts start, pause and seek calls.
	 */
	private static final int PLAYER_RELEASED = 0;
	private static final int PLAYER_PREPARING = 1;
	private static final int PLAYER_STARTED = 3;
	private static final int PLAYER_PAUSED = 4;
	private static final int PLAYER_PLAYBACK_COMPLETED = 6;
	private static final int PLAYER_SUSPENDED = 7;
	private static final int PLAYER_RESUMED = 8;
	private Uri uri;
	private Context context;
	/**
	 * Last known state of mediaPlayer, one of the PLAYER_ constants, written both here and by the
	 * nested listeners.
	 */
	int playbackState;
	// this is set by {@link #start()} and {@link #pause()}
	int targetState;
	/**
	 * Video size in pixels reported by the player. It is 0 until known, and onMeasure uses it as
	 * the preferred size.
	 */
	int videoWidth;
	int videoHeight;
	/**
	 * Raw ratio last passed to setVideoLayout. Values at or below .01, including the initial 0,
	 * mean the video's own defaultAspectRatio is used.
	 */
	float aspectRatio;

	/**
	 * Layout mode last applied, initially 1. The size-changed listener reapplies it whenever the
	 * video size changes.
	 */
	int videoLayoutMode;
	/**
	 * Video width divided by height, set only once both are positive. For example, 1280x720 gives
	 * about 1.778.
	 */
	float defaultAspectRatio;
	/**
	 * Buffer size handed to setFixedSize. It is always copied from the video size, so only the
	 * layout params scale the picture.
	 */
	int surfaceWidth;
	int surfaceHeight;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	/**
	 * -1 means unknown. openVideo resets it so a new source fetches its own length.
	 */
	private int durationCache;
	private boolean canSeekForward = true;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnInfoListener onInfoListener;
	int bufferPercentage;
	// callback listeners, set by users
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnPreparedListener onPreparedListener;
	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	/**
	 * Seek target in milliseconds, parked until the player is prepared. 0 means no pending seek.
	 */
	long seekPosition;
	RecordStateListener recordStateListener;

	/**
	 * Constructor
	 */
	public SystemVideoView(final Context context) {
		super(context);
		this.initVideoView(context);
	}

	/**
	 * Constructor
	 */
	public SystemVideoView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor
	 */
	public SystemVideoView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.initVideoView(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// getDefaultSize uses the video size only when the parent's spec is UNSPECIFIED; under
		// AT_MOST or EXACTLY the spec size wins.
		final int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		final int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public final void setVideoLayout(final int layout, final int aspectRatio) {
		this.setVideoLayout(layout, (float) aspectRatio);
	}

	/**
	 * Sizes the view from the screen size and a display ratio. Mode 0 keeps the video's pixel
	 * height if the video is smaller than the screen, mode 3 covers the screen and overflows one
	 * side, mode 2 stretches to the screen, and any other mode fits inside it. For example, on
	 * 1920x1080 (1.778) with ratio 1.333, the fit mode gives 1080*1.333 = 1440 by 1080, while mode
	 * 3 gives 1920 by 1920/1.333 = 1440.
	 */
	public final void setVideoLayout(final int layout, final float aspectRatio) {
		final ViewGroup.LayoutParams lp = this.getLayoutParams();
		final DisplayMetrics disp = this.context.getResources()
				.getDisplayMetrics();
		final int windowWidth = disp.widthPixels, windowHeight = disp.heightPixels;
		final float windowRatio = (float) windowWidth / (float) windowHeight;
		float sarRatio = (aspectRatio <= .01f) ? this.defaultAspectRatio
				: aspectRatio;
		this.surfaceHeight = this.videoHeight;
		this.surfaceWidth = this.videoWidth;
		if ((layout == 0)
				&& (this.surfaceWidth < windowWidth)
				&& (this.surfaceHeight < windowHeight)) {
			lp.width = (int) (sarRatio * this.surfaceHeight);
			lp.height = this.surfaceHeight;
		} else if (layout == 3) {
			lp.width = windowRatio > sarRatio ? windowWidth
					: (int) (windowHeight * sarRatio);
			lp.height = windowRatio < sarRatio ? windowHeight
					: (int) (windowWidth / sarRatio);
		} else {
			final boolean fullscreen = layout == 2;
			lp.width = (fullscreen || windowRatio < sarRatio) ? windowWidth
					: (int) (windowHeight * sarRatio);
			lp.height = (fullscreen || windowRatio > sarRatio) ? windowHeight
					: (int) (windowWidth / sarRatio);
		}
		this.setLayoutParams(lp);
		this.getHolder().setFixedSize(this.surfaceWidth, this.surfaceHeight);
		this.videoLayoutMode = layout;
		// Stores the raw argument rather than sarRatio, so a caller that passed 0 keeps following
		// the video's own ratio after later size changes.
		this.aspectRatio = aspectRatio;
	}

	/**
	 * Field initializers such as surfaceCallback run before the constructor body that calls this
	 * method, so the callback already exists here even though it is declared further down.
	 */
	private void initVideoView(final Context ctx) {
		this.aspectRatio = 0f;
		this.videoLayoutMode = 1;
		this.surfaceHolder = null;
		this.mediaPlayer = null;
		this.videoWidth = 0;
		this.videoHeight = 0;
		this.context = ctx;
		// surfaceHolder stays null until surfaceCreated supplies it, and openVideo waits for that.
		this.getHolder().addCallback(this.surfaceCallback);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.playbackState = PLAYER_RELEASED;
		this.targetState = PLAYER_RELEASED;
		// While this activity is in front, the volume keys adjust the music stream that the player
		// uses.
		if (ctx instanceof Activity) {
			((Activity) ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	@Override
	public final void setVideoURI(final Uri url) {
		this.uri = url;
		// Drops any parked seek so the new source starts from the beginning.
		this.seekPosition = 0L;
		this.openVideo();
		this.requestLayout();
		this.invalidate();
	}

	@Override
	public final void stopPlayback() {
		// Unlike releaseMediaPlayer, this calls stop before release and also clears targetState.
		if (null != this.mediaPlayer) {
			try {
				this.mediaPlayer.stop();
				this.mediaPlayer.release();
				this.mediaPlayer = null;
				this.playbackState = PLAYER_RELEASED;
				this.targetState = PLAYER_RELEASED;
			} catch (final IllegalStateException e) {
			}
		}
	}

	/**
	 * Replaces any existing player with a new one for uri and starts asynchronous preparation. It
	 * does nothing unless both the URI and the surface exist, and it is reached from setVideoURI,
	 * surfaceCreated and resume.
	 */
	void openVideo() {
		if ((this.uri == null) || (this.surfaceHolder == null)) {
			// not ready for playback just yet, will try again later
			return;
		}
		// ask the system music service to pause its playback
		final Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		this.context.sendBroadcast(intent);
		// Passing false keeps targetState while the old player is discarded.
		this.releaseMediaPlayer(false);
		try {
			this.durationCache = -1;
			this.bufferPercentage = 0;
			// create media player
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.reset();
			// Listeners are attached before setDataSource, so every event from the new player
			// reaches the view's callbacks.
			this.mediaPlayer.setOnPreparedListener(this.preparedCallback);
			this.mediaPlayer
					.setOnVideoSizeChangedListener(this.onVideoSizeChangedListener);
			this.mediaPlayer.setOnCompletionListener(this.completionCallback);
			this.mediaPlayer.setOnErrorListener(this.errorCallback);
			this.mediaPlayer
					.setOnBufferingUpdateListener(this.bufferingCallback);
			this.mediaPlayer.setOnInfoListener(this.infoCallback);
			this.mediaPlayer
					.setOnSeekCompleteListener(this.seekCompleteCallback);
			// set data source
			this.mediaPlayer.setDataSource(this.context, this.uri);
			// The display must be attached before preparation so decoded frames go to this view's
			// surface.
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			this.mediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once. preparedCallback later moves the state on and starts playback, so
			// until then isInPlaybackState is false.
			this.mediaPlayer.prepareAsync();
			this.playbackState = PLAYER_PREPARING;
		} catch (final IOException ex) {
			this.playbackState = PLAYER_ERROR;
			this.targetState = PLAYER_ERROR;
			this.errorCallback.onError(this.mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (final IllegalArgumentException ex) {
			this.playbackState = PLAYER_ERROR;
			this.targetState = PLAYER_ERROR;
			this.errorCallback.onError(this.mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * clearTarget is true when the surface is destroyed and false when openVideo swaps players.
	 * The call has no effect when no player exists.
	 */
	private void releaseMediaPlayer(final boolean clearTarget) {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.playbackState = PLAYER_RELEASED;
			if (clearTarget) {
				this.targetState = PLAYER_RELEASED;
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Returning false lets the parent handle touch events. A listener set through
		// setOnTouchListener is still called first.
		return false;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void start() {
		// Before preparation only targetState changes. onPrepared calls start itself once the
		// player is ready.
		if (this.isInPlaybackState()) {
			this.mediaPlayer.start();
			this.playbackState = PLAYER_STARTED;
		}
		this.targetState = PLAYER_STARTED;
	}

	@Override
	public void pause() {
		// Only a player that is actually playing is paused. The requested target is recorded
		// either way.
		if ((this.isInPlaybackState()) && (this.mediaPlayer.isPlaying())) {
			this.mediaPlayer.pause();
			this.playbackState = PLAYER_PAUSED;
		}
		this.targetState = PLAYER_PAUSED;
	}

	/**
	 * A completed video with no surface only records SUSPENDED as the target. openVideo runs again
	 * only when playbackState equals RESUMED.
	 */
	public final void resume() {
		if ((surfaceHolder == null) && (playbackState == PLAYER_PLAYBACK_COMPLETED)) {
			targetState = PLAYER_SUSPENDED;
		} else if (playbackState == PLAYER_RESUMED) {
			openVideo();
		}
	}

	/**
	 * Caches the first positive length the player returns. Results of 0 or below are fetched again
	 * on each call, and outside a playback state the cache is reset and -1 is returned.
	 */
	@Override
	public int getDuration() {
		if (this.isInPlaybackState()) {
			if (durationCache > 0) {
				return durationCache;
			}
			else {
				this.durationCache = mediaPlayer.getDuration();
				return this.durationCache;
			}
		}
		this.durationCache = -1;
		return this.durationCache;
	}

	@Override
	public int getCurrentPosition() {
		if (this.isInPlaybackState()) {
			return this.mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * A ready player seeks at once and clears the parked value. Otherwise the position is parked
	 * in seekPosition and replayed by onPrepared.
	 */
	public final void seekWhenReady(final long position) {
		if (this.isInPlaybackState()) {
			this.mediaPlayer.seekTo((int) position);
			this.seekPosition = 0L;
		} else {
			this.seekPosition = position;
		}
	}

	@Override
	public boolean isPlaying() {
		return (this.isInPlaybackState()) && (this.mediaPlayer.isPlaying());
	}

	@Override
	public int getBufferPercentage() {
		// Returns the last percentage from the buffering callback; openVideo resets it to 0 for
		// each new source.
		if (this.mediaPlayer != null) {
			return this.bufferPercentage;
		}
		return 0;
	}

	@Override
	public final void setVolume(final float left, final float right) {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setVolume(left, right);
		}
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public final void setPlayerType(final PlayerType playerType) {
		this.playerType = playerType;
	}

	@Override
	public final PlayerType getPlayerType() {
		return playerType;
	}

	/**
	 * The system player buffers by itself; the size is not passed on.
	 */
	@Override
	public final void setBufferSize(final int bufferSizeKb) {
	}

	@Override
	public final void setRecordStateListener(final RecordStateListener recordStateListener) {
		this.recordStateListener = recordStateListener;
	}

	@Override
	public final int getAudioTrack() {
		// Gives the track last set successfully, which is 1 until setAudioTrack succeeds. It is
		// also 1 while no player exists.
		if (this.mediaPlayer != null) {
			return audioTrack;
		}
		return 1;
	}

	@Override
	public final boolean setAudioTrack(final int track) {
		if (this.mediaPlayer != null) {
			// Any exception from selectTrack, such as a bad index or player state, yields false
			// and leaves audioTrack unchanged.
			try {
				this.mediaPlayer.selectTrack(track);
				audioTrack = track;
				return true;
			} catch (final Exception ex) {
			}
		}
		return false;
	}

	/**
	 * True for STARTED, PAUSED and PLAYBACK_COMPLETED, so a finished video can still be sought or
	 * restarted.
	 */
	private boolean isInPlaybackState() {
		return (this.mediaPlayer != null)
				&& (this.playbackState != PLAYER_ERROR)
				&& (this.playbackState != PLAYER_RELEASED)
				&& (this.playbackState != PLAYER_PREPARING);
	}

	@Override
	public boolean canSeekForward() {
		return this.canSeekForward;
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	/**
	 * Same parking rule as seekWhenReady, taking an int position.
	 */
	@Override
	public void seekTo(final int msec) {
		if (this.isInPlaybackState()) {
			this.mediaPlayer.seekTo(msec);
			this.seekPosition = 0L;
		} else {
			this.seekPosition = msec;
		}
	}

	@Override
	public final long getPlayerCurrentPosition() {
		return this.getCurrentPosition();
	}

	@Override
	public final long getPlayerDuration() {
		return this.getDuration();
	}

	@Override
	public final void seekToPosition(final long position) {
		this.seekWhenReady(position);
	}

	@Override
	public final void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener l) {
		this.onBufferingUpdateListener = l;
	}

	@Override
	public final void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		this.onPreparedListener = l;
	}

	@Override
	public final void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		this.onCompletionListener = l;
	}

	@Override
	public final void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		this.onInfoListener = l;
	}

	@Override
	public final void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		this.onErrorListener = l;
	}

	/**
	 * Each callback is created once per view and reattached to every new MediaPlayer that
	 * openVideo builds.
	 */
	private final MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new SystemVideoSizeChangedListener(
			this);
	private final MediaPlayer.OnPreparedListener preparedCallback = new SystemVideoPreparedListener(this);
	private final MediaPlayer.OnCompletionListener completionCallback = new SystemVideoCompletionListener(
			this);
	private final MediaPlayer.OnErrorListener errorCallback = new SystemVideoErrorListener(this);
	private final MediaPlayer.OnBufferingUpdateListener bufferingCallback = new SystemVideoBufferingListener(
			this);
	private final MediaPlayer.OnInfoListener infoCallback = new SystemVideoInfoListener(this);
	private final MediaPlayer.OnSeekCompleteListener seekCompleteCallback = new SystemVideoSeekCompleteListener(this);

	private final SurfaceHolder.Callback surfaceCallback = new SystemVideoSurfaceCallback(this);
	private PlayerType playerType = PlayerType.PLAYET_TYPE_SYS;
	/**
	 * Track index reported by getAudioTrack, updated only when selectTrack succeeds.
	 */
	private int audioTrack = 1;

	/**
	 * Always stores the reported size, but relayouts only for positive dimensions. A zero size
	 * means unknown and would give a ratio of 0.
	 */
	static class SystemVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
		private final SystemVideoView view;

		SystemVideoSizeChangedListener(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
			view.videoWidth = width;
			view.videoHeight = height;
			if (width > 0 && height > 0) {
				view.defaultAspectRatio = (float) width / height;
				view.setVideoLayout(view.videoLayoutMode, view.aspectRatio);
			}
		}
	}

	/**
	 * Prepared means the length is known. The view then starts playback itself (its user never
	 * calls start after opening a video), tells onPrepared, onInfo and startRecord.
	 */
	static class SystemVideoPreparedListener implements MediaPlayer.OnPreparedListener {
		private final SystemVideoView view;

		SystemVideoPreparedListener(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public void onPrepared(final MediaPlayer mp) {
			// Out of the preparing state, so the seek and start below reach the player.
			view.playbackState = PLAYER_PAUSED;
			view.videoWidth = mp.getVideoWidth();
			view.videoHeight = mp.getVideoHeight();
			if (view.seekPosition != 0L) {
				view.seekWhenReady(view.seekPosition);
			}
			// Sets playbackState to STARTED before the user's onPrepared runs, so duration and
			// position queries inside it already work.
			view.start();
			if (view.onPreparedListener != null) {
				view.onPreparedListener.onPrepared(mp);
			}
			if (view.onInfoListener != null) {
				// Rendering start is reported here at prepare time, not when the first frame is
				// actually shown.
				view.onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			}
			if (view.recordStateListener != null) {
				view.recordStateListener.startRecord();
			}
		}
	}

	static class SystemVideoCompletionListener implements MediaPlayer.OnCompletionListener {
		private final SystemVideoView view;

		SystemVideoCompletionListener(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public void onCompletion(final MediaPlayer mp) {
			// The completed state still counts as a playback state, so seekTo and start keep
			// working on this player.
			view.playbackState = PLAYER_PLAYBACK_COMPLETED;
			view.targetState = PLAYER_PLAYBACK_COMPLETED;
			if (view.onCompletionListener != null) {
				view.onCompletionListener.onCompletion(mp);
			}
		}
	}

	static class SystemVideoErrorListener implements MediaPlayer.OnErrorListener {
		private final SystemVideoView view;

		SystemVideoErrorListener(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public boolean onError(final MediaPlayer mp, final int what, final int extra) {
			view.playbackState = PLAYER_ERROR;
			view.targetState = PLAYER_ERROR;
			if (view.onErrorListener != null) {
				return view.onErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	}

	static class SystemVideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
		private final SystemVideoView view;

		SystemVideoBufferingListener(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
			// Stored for getBufferPercentage before being forwarded.
			view.bufferPercentage = percent;
			if (view.onBufferingUpdateListener != null) {
				view.onBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	}

	static class SystemVideoInfoListener implements MediaPlayer.OnInfoListener {
		private final SystemVideoView view;

		SystemVideoInfoListener(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
			// Reports the event as unhandled when no user listener is set.
			return view.onInfoListener != null && view.onInfoListener.onInfo(mp, what, extra);
		}
	}

	/**
	 * Nothing waits for a seek to finish.
	 */
	static class SystemVideoSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
		SystemVideoSeekCompleteListener(final SystemVideoView view) {
		}

		@Override
		public void onSeekComplete(final MediaPlayer mp) {
		}
	}

	/**
	 * Opens the video once the surface exists and releases the player when it goes.
	 */
	static class SystemVideoSurfaceCallback implements SurfaceHolder.Callback {
		private final SystemVideoView view;

		SystemVideoSurfaceCallback(final SystemVideoView view) {
			this.view = view;
		}

		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			// The holder must be stored before openVideo, which returns early while surfaceHolder
			// is null.
			view.surfaceHolder = holder;
			view.openVideo();
		}

		/**
		 * Surface size changes are ignored; setVideoLayout already fixes the buffer size.
		 */
		@Override
		public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
				final int height) {
		}

		@Override
		public void surfaceDestroyed(final SurfaceHolder holder) {
			// Clearing the holder first makes any later openVideo wait for a new surface. When the
			// surface returns, playback starts again from the beginning, or from a seek still
			// parked in seekPosition.
			view.surfaceHolder = null;
			view.releaseMediaPlayer(true);
		}
	}
}
