/*
 * Wraps MediaPlayer and mirrors its lifecycle into the shared state field and listeners. prepare
 * installs the completion, error and seek callbacks, then resets and prepares synchronously. start
 * then plays and, if a position listener is already set, polls the position through a
 * RepeatHandler until state leaves Active. stop and release drop the MediaPlayer, after which
 * start and getDuration return -1 and seekTo does nothing.
 */
package cn.zenrevik.sing.service.media;

import android.media.MediaPlayer;

import cn.zenrevik.sing.base.utils.RepeatHandler;

import java.io.IOException;

public class SystemPlayer
  extends Player
{
  public final int pollIntervalMs = 200;
  private float volume = 1.0F;
  private RepeatHandler positionTimer = new RepeatHandler();
  private MediaPlayer mediaPlayer;
  private int updateIntervalMs = 200;
  public int getUpdateIntervalMs()
  {
    return updateIntervalMs;
  }
  private MediaPlayer.OnErrorListener errorListener;
  /**
   * Runs each interval on the RepeatHandler: it reports the position while Active, stops the
   * repetition on Pause, Stop or Complete, and keeps repeating without reporting while IDLE.
   */
  private Runnable positionPoller = new Runnable()
  {
    public void run()
    {
      switch (state)
      {
      case Active: 
        if (mediaPlayer != null) {
          dispatchPosition(mediaPlayer.getCurrentPosition());
        }
        break;
      case Pause: 
      case Stop: 
      case Complete: 
        positionTimer.stopRepeating();
        break;
      case IDLE: 
      default: 
        break;
      }
    }
  };
  
  public SystemPlayer()
  {
    mediaPlayer = new MediaPlayer();
    mediaPlayer.reset();
  }
  
  public int prepare(String trackPath)
  {
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      public void onCompletion(MediaPlayer mp)
      {
        dispatchState(OnStateChangedListener.PlaybackState.Complete);
      }
    });
    // Installed on each prepare. After reset the player must be prepared again, so it reports
    // Stop; returning true keeps the completion callback from firing.
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      public boolean onError(MediaPlayer mp, int what, int extra)
      {
        positionTimer.stopRepeating();
        mp.reset();
        dispatchState(OnStateChangedListener.PlaybackState.Stop);
        if (errorListener != null) {
          errorListener.onError(mp, what, extra);
        }
        return true;
      }
    });
    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
    {
      public void onSeekComplete(MediaPlayer mp)
      {
        if (seekListener != null) {
          seekListener.onSeekComplete(mp.getCurrentPosition());
        }
      }
    });
    // Returns 0 once prepared, or -1, -2 or -3 for an invalid argument, a wrong player state or an
    // I/O failure; the callbacks above stay installed either way.
    try
    {
      mediaPlayer.reset();
      // The new track has not started, whatever the old one was doing.
      dispatchState(OnStateChangedListener.PlaybackState.IDLE);
      mediaPlayer.setDataSource(trackPath);
      mediaPlayer.prepare();
      return 0;
    }
    catch (IllegalArgumentException e)
    {
      return -1;
    }
    catch (IllegalStateException e)
    {
      return -2;
    }
    catch (IOException e)
    {
      return -3;
    }
  }
  
  public int start()
  {
    // Playing is judged by the tracked state, not by MediaPlayer; a stopped player cannot restart,
    // and one stopped by an error only once it is prepared again.
    if ((mediaPlayer != null) && (!isPlaying()) && (state != OnStateChangedListener.PlaybackState.Stop))
    {
      mediaPlayer.start();
      dispatchState(OnStateChangedListener.PlaybackState.Active);
      if (positionListener != null)
      {
        // Polling starts only if a position listener was set before start; a listener set later
        // gets nothing until the next start.
        positionTimer.interval = getUpdateIntervalMs();
        positionTimer.startRepeating(positionPoller);
      }
      return 0;
    }
    return -1;
  }
  
  /**
   * Checks MediaPlayer's own playing flag, not the tracked state. Any exception is swallowed and
   * Stop is still dispatched, and the player is left null only if every call succeeded.
   */
  public void stop()
  {
    if (mediaPlayer != null)
    {
      try
      {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
      }
      catch (Exception e) {}
      dispatchState(OnStateChangedListener.PlaybackState.Stop);
    }
  }
  
  public int getDuration()
  {
    if (mediaPlayer != null) {
      return mediaPlayer.getDuration();
    }
    return -1;
  }
  
  public boolean isPlaying()
  {
    return state == OnStateChangedListener.PlaybackState.Active;
  }
  
  public void seekTo(int seek)
  {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(seek);
    }
  }
  
  /**
   * Stops the poller first so it cannot query a released player; no state is dispatched.
   */
  public void release()
  {
    positionTimer.stopRepeating();
    if (mediaPlayer != null)
    {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
}
