package cn.zenrevik.sing.tv.iviews;

import android.net.Uri;

import cn.zenrevik.sing.mode.MediaDownloader;
import cn.zenrevik.sing.tv.bean.CompatMtv;

public interface PlaybackView extends IView {
	void goLoading();

    void openVideo(Uri presentUri);

    void loadNextSong(CompatMtv songItem);
    
    void onDownloadStateChange(int completed);
    
    void onDownloadChange(MediaDownloader.DownloadProgress progress);
    
    /**
     * Unlike the other callbacks this returns a boolean, so the view can answer back on a failed
     * proxy download.
     */
    boolean onProxyDownLoadFail(int completed, Object result);
    
    void onProxyDownLoadSuccess(long contentId);
    
    void onProxyStarted(long contentId, Object result);

	void onProxyProgress(long totalSpeed, long totalProgress);

	void playModeChange(int appPlayMode, boolean isPlayLocalCombFromPlaylist1);

	void giveUpRecordDlg(int reason, CompatMtv item);
}
