/*
 * Streams an online song through the native P2P library into a temporary cache file, and tells a
 * listener when playback can start, about progress, and about completion or failure. startProxy
 * starts a native download job that writes to the temp file, then passes this object to the
 * handler's startCheck. run() holds the readiness check: it reports a playable Uri once the temp
 * file passes 1 MB or 10% of the size given to OnStart. A job id of 0 means stopped; stopProxy
 * cancels the job, clears the id under the object lock and quits the check thread.
 */
package com.daltenix.client.utils;

import android.net.Uri;
import android.os.HandlerThread;

import cn.zenrevik.p2p.JNIP2P;

import com.daltenix.client.model.online.OnlineSong;

import java.io.File;

public class P2PProxy implements ProxyController, Runnable {

    /**
     * Readiness threshold: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int MIN_CACHE_BYTES = 1024 * 1024;

    private OnlineSong mOnlineObj;
    private ProxyStateListener mProxyStateListener;

    private long mTotalSize;
    private boolean mNeedCachedFile;
    private boolean mIsUriCreated;

    private long mCurrentJobId;
    private File mCacheTmpFile;
    private File mP2PRealFile;

    private HandlerThread mHandlerThread;
    private ProxyHandler mHandler;

    public P2PProxy(OnlineSong onlineObj, ProxyStateListener proxyStateListener) {
        this.mOnlineObj = onlineObj;
        this.mProxyStateListener = proxyStateListener;

        mCacheTmpFile = CacheFileUtils.tempFile();
        // Final file is named "rid.sid" in the cache directory; any leftover copy is deleted
        // before a new download.
        mP2PRealFile = new File(CacheFileUtils.cacheDir(), onlineObj.source.rid + "." + onlineObj.source.sid);
        if (mP2PRealFile.exists()) mP2PRealFile.delete();

        if (mCacheTmpFile.exists()) mCacheTmpFile.delete();

        mHandlerThread = new HandlerThread("checkCacheThread");
        mHandlerThread.start();
        mHandler = new ProxyHandler(this, mHandlerThread.getLooper());
    }

    public void OnStart(long jobid, int totalSize) {
        mTotalSize = totalSize;
        if (mProxyStateListener != null) {
            mProxyStateListener.onStart(mOnlineObj);
        }
    }

    public void OnComplete(long jobid, int type, String url) {
        // A completed job whose temp file is missing or empty is reported as a failure.
        if (mCacheTmpFile.exists() && mCacheTmpFile.length() > 0) {
            // Sends the Uri here in case run() never crossed its threshold; notifyUriCreated
            // reports it at most once.
            if (!isStopped()) notifyUriCreated(Uri.fromFile(mCacheTmpFile), false);
            // The finished file moves into the song-keyed cache only when setNeedCacheFile(true)
            // was called.
            if (mNeedCachedFile && mP2PRealFile.exists() && mP2PRealFile.length() > 0) {
                File cacheFile = CacheFileUtils.cacheFile(mOnlineObj.key);
                mP2PRealFile.renameTo(cacheFile);
                if (mProxyStateListener != null && !isStopped())
                    mProxyStateListener.onCompleted(cacheFile.length());
                CacheFileUtils.cleanup();
            }
        } else {
            OnFailed(0, "null");
        }
    }

    private boolean isStopped() {
        synchronized (this) {
            return mCurrentJobId == 0;
        }
    }

    public void OnFailed(long jobid, String url) {
        // Only an empty final file is removed; a non-empty one is kept.
        if (mP2PRealFile.exists() && mP2PRealFile.length() <= 0) {
            mP2PRealFile.delete();
        }
        if (mCacheTmpFile.exists())
            mCacheTmpFile.delete();

        if (mProxyStateListener != null)
            mProxyStateListener.onFailed(mOnlineObj);
    }

    public void OnProgress(long jobid, int progress, int type) {
        if (isStopped()) return;

        if (mProxyStateListener != null) {
            mCacheTmpFile.length();
            mProxyStateListener.onProgress(progress);
        }
    }

    /**
     * 启动下载
     */
    @Override
    public void startProxy() {
        // A source is fetchable only when both rid and sid are non-zero.
        boolean canFetch = mOnlineObj.source != null && (mOnlineObj.source.rid != 0 && mOnlineObj.source.sid != 0);
        if (canFetch && JNIP2P.isLoaded()) {
            long createTime = OnlineSong.getCreateTime(mOnlineObj.key);
            mCurrentJobId = JNIP2P.down(mOnlineObj.source.rid, mOnlineObj.source.sid, mCacheTmpFile.getAbsolutePath(), "PLAY", mOnlineObj.token, 0, "", createTime, mOnlineObj.priority, this);
            // The native call returns 0 when no job was started, and 0 is also the stopped marker.
            if (mCurrentJobId == 0) {
                OnFailed(0, "null");
                return;
            }
            mHandler.startCheck(this);
        } else {
            OnFailed(0, "null");
        }
    }

    /**
     * 停止下载
     */
    @Override
    public void stopProxy() {
        // This shares the lock with isStopped, so callbacks on other threads see the cleared id.
        synchronized (this) {
            if (mCurrentJobId != 0) {
                if (JNIP2P.isLoaded()) {
                    JNIP2P.cancel(mCurrentJobId);
                }
            }
            mCurrentJobId = 0;
        }
        if (mHandlerThread != null) {
            mHandler.stop();
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    @Override
    public void setNeedCacheFile(boolean needCacheFile) {
        mNeedCachedFile = needCacheFile;
    }

    @Override
    public synchronized boolean isUriCreated() {
        return mIsUriCreated;
    }

    /**
     * Synchronized, and the flag is set before notifying, so run() and OnComplete together still
     * produce a single onUriCreated call.
     */
    private synchronized void notifyUriCreated(Uri uri, boolean isCache) {
        if (mProxyStateListener != null && !mIsUriCreated) {
            mIsUriCreated = true;
            mProxyStateListener.onUriCreated(uri, isCache, ProxyState.READY);
        }
    }

    @Override
    public void run() {
        if (!isStopped() && mCacheTmpFile != null && mTotalSize > 0) {
            long len = mCacheTmpFile.length();
            // For a 5,000,000-byte song, 600,000 bytes is 12% and passes, as does anything over
            // 1,048,576 bytes; the mTotalSize > 0 check above rules out division by zero.
            if (len > MIN_CACHE_BYTES || ((double) len / mTotalSize) > 0.1) { //10%
                notifyUriCreated(Uri.fromFile(mCacheTmpFile), false);
            }
        }
    }
}
