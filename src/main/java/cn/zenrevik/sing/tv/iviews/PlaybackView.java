/*
 * Callbacks a playback screen implements: loading, opening a video Uri, moving to the next song,
 * download and proxy progress, play-mode changes and a dialog about giving up a recording.
 */
package cn.zenrevik.sing.tv.iviews;

import android.net.Uri;

import cn.zenrevik.sing.mode.MediaDownloader;
import cn.zenrevik.sing.tv.bean.CompatMtv;

public interface PlaybackView extends IView {
	void showLoading();

    void openVideo(Uri presentUri);

    void loadNextSong(CompatMtv songItem);
    
    void onDownloadStateChange(int state);
    
    void onDownloadChange(MediaDownloader.DownloadProgress progress);
    
    /**
     * This is the only callback here that returns a value, so the caller gets an answer back from
     * the view.
     */
    boolean onProxyDownLoadFail(int proxyCode, Object mediaInfo);
    
    void onProxyDownLoadSuccess(long fileSize);
    
    void onProxyStarted(long size, Object mediaInfo);

	void onProxyProgress(long bytesRead, long bytesTotal);

	void playModeChange(int mode, boolean showToast);

	void giveUpRecordDlg(int reason, CompatMtv item);
}
