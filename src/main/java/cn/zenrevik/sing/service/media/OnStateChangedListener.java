/*
 * Declares the callback for playback state changes and the five states players report.
 */
package cn.zenrevik.sing.service.media;

public abstract interface OnStateChangedListener
{
  public abstract void onStateChanged(PlaybackState playbackState);
  
  public static enum PlaybackState
  {
    IDLE,  Active,  Pause,  Stop,  Complete;
    
    private PlaybackState() {}
  }
}
