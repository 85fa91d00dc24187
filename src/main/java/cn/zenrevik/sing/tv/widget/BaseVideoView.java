/*
 * Common contract for video views, so callers can drive different players the same way: set a URI
 * and listeners, control playback and seeking, choose an audio track and volume, and pick a player
 * type.
 */
package cn.zenrevik.sing.tv.widget;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

public interface BaseVideoView {

	void setVideoURI(Uri url);

	/**
	 * 设置VideoView的布局方式和宽高比
	 * @param layout
	 * @param aspectRatio
	 */
	void setVideoLayout(int layout, int aspectRatio);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

	void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

	void setOnErrorListener(MediaPlayer.OnErrorListener l);

	void setOnInfoListener(MediaPlayer.OnInfoListener l);

	void start();

	void pause();

	boolean isPlaying();

	/**
	 * Position and duration are long, the same type that seekToPosition takes.
	 */
	long getPlayerCurrentPosition();

	long getPlayerDuration();

	void stopPlayback();

	void seekToPosition(long mSeekPosition);

    boolean setAudioTrack(int channel);

	boolean requestFocus();

	void setOnTouchListener(View.OnTouchListener onTouchListener);

	int getAudioTrack();

	void setVolume(float left, float right);

	void setPlayerType(PlayerType playerType);

	PlayerType getPlayerType();

	/**
	 * Selects which backing player an implementation uses, and is read back through getPlayerType.
	 */
	public static enum PlayerType{
		PLAYET_TYPE_KW,		// KuWo
		PLAYET_TYPE_SYS 	// System
	}

	public void setBufferSize(int bufferSizeKb);

	public void setRecordStateListener(RecordStateListener recordStateListener);

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);
}
