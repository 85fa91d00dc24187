/*
 * Contract for a playback proxy: start, stop, cache choice, error reports, 10-second timeout.
 */
package cn.zenrevik.sing.utils;

public interface MediaPlayerProxy {
	
	public static final int TIMEOUT_MS = 10*1000;
	
	public void startProxy();
	public void stopProxy();
	public boolean isUriCreated();
	public void setNeedCacheFile(boolean needCacheFile);
	
	public void playbackError();
	
}
