/*
 * Holds the state and position shared by the players and forwards each change to its listener.
 * dispatchState and dispatchPosition set the field at once on the calling thread but deliver the
 * callback later through the Handler, so a listener may see a value the field has already moved
 * past.
 */
package cn.zenrevik.sing.service.media;

import android.os.Handler;

public abstract class Player
{
  protected OnPositionChangedListener positionListener;
  protected OnStateChangedListener stateListener;
  protected OnSeekCompleteListener seekListener;
  public long position;
  /**
   * Bound to the looper of the thread that constructs the player.
   */
  protected Handler handler = new Handler();
  
  public OnStateChangedListener.PlaybackState state;
  
  public Player() {}
  
  public void setStateChangedListener(OnStateChangedListener listener)
  {
    stateListener = listener;
  }
  
  public void setPositionChangedListener(OnPositionChangedListener listener)
  {
    positionListener = listener;
  }
  
  protected void dispatchPosition(final long newPosition)
  {
    position = newPosition;
    if (positionListener != null) {
      handler.post(new Runnable()
      {
        public void run()
        {
          positionListener.onPositionChanged(newPosition);
        }
      });
    }
  }
  
  protected void dispatchState(final OnStateChangedListener.PlaybackState newState)
  {
    state = newState;
    if (stateListener != null) {
      handler.post(new Runnable()
      {
        public void run()
        {
          stateListener.onStateChanged(newState);
        }
      });
    }
  }
  
  public static abstract interface OnSeekCompleteListener
  {
    public abstract void onSeekComplete(int position);
  }
}
