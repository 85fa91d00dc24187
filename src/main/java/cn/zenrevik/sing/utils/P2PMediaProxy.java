/*
 * Plays a media item through a native P2P download. startProxy checks the signature and library,
 * starts a job that writes into the peer file, and polls that file on a background HandlerThread
 * until it crosses a size threshold; the listener then gets a file Uri, at most once. The native
 * callbacks report progress, then on completion either save the cached mv and map files to the
 * database or delete them, as set by setNeedCacheFile. jobId is nonzero while the job runs and is
 * zeroed by stopProxy under the object lock, which mutes later progress, Uri and save work. The
 * polling thread starts in the constructor, so stopProxy is needed to quit it.
 */
package cn.zenrevik.sing.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.p2p.JNIP2PObserver;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.mode.song.VideoCacheCleaner;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.database.LocalMtvHelper;
import cn.zenrevik.sing.tv.media.MediaInfo;

import java.io.File;

/**
 * 视频P2P类 <br>
 * 
 * */
public class P2PMediaProxy implements JNIP2PObserver, MediaPlayerProxy {
	
	/**
	 * Each dispatched message runs the task, then reposts itself after intervalMs while running is
	 * true; startPolling sends the first message.
	 */
	class PollingHandler extends Handler {
		public int intervalMs = 100;
		public boolean running;
		
		private Runnable task;
		
		public PollingHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (running) {
				task.run();
				this.sendEmptyMessageDelayed(0, intervalMs);
			}
		}
		
		public void startPolling(Runnable task) {
			this.task = task;
			running = true;
			this.sendEmptyMessage(0);
		}
		
		public void stopPolling() {
			// Once running is false, the next dispatched message runs nothing and queues no
			// successor, which ends the chain.
			running = false;
			this.removeCallbacks(task);
		}
	}

	private File cacheFile;
	private File mvFile;
	private File mapFile;
	private MediaInfo videoItem;
	private boolean needCacheFile;
	private HandlerThread handlerThread;
	private PollingHandler pollingHandler;
	/**
	 * Makes onProxyUriCreated fire once even though polling and OnComplete can both try.
	 */
	private boolean uriCreated;
	/**
	 * 0 means not started or stopped; otherwise it holds the id returned by JNIP2P.down.
	 */
	private long jobId;
	private OnP2PProxyStateChangeListener proxyListener;

	/**
	 * The peer file is deleted first so its length counts only this download. mvFile and mapFile
	 * are named from sign1 and sign2 (0 and 0 without a signature, which startProxy refuses).
	 */
	public P2PMediaProxy(MediaInfo item, OnP2PProxyStateChangeListener listener) {
		this.videoItem = item;
		this.proxyListener = listener;
		this.cacheFile = VideoCacheMgr.getPeerFile();
		String fileName = item.signature == null ? "0.0" : item.signature.high + "." + item.signature.low;
		this.mvFile = new File(VideoCacheMgr.getCacheDir(), fileName);
		this.mapFile = new File(VideoCacheMgr.getCacheDir(),fileName + ".map");
		if (cacheFile.exists()) {
			cacheFile.delete();
		}

		handlerThread = new HandlerThread("checkCacheThread");
		handlerThread.start();
		pollingHandler = new PollingHandler(handlerThread.getLooper());

		VideoCacheCleaner.getInstance().setCacheFiles(
				new File[] { mvFile, mapFile, cacheFile});
	}

	/**
	 * 通知p2p视频地址 <br>
	 * 
	 * @param uri
	 *            视频连接地址 <br>
	 * */
	private synchronized void notifyUriCreated(Uri uri, boolean needHttp) {
		// Under the lock, the first caller wins. If polling already sent the Uri at 1.1 MB,
		// OnComplete's later call does nothing, so the completion notice matters only when polling
		// never reached the threshold.
		if (proxyListener != null && !uriCreated) {
			uriCreated = true;
			proxyListener.onProxyUriCreated(uri, needHttp,OnNetworkProxyStateChangeListener.ProxyMode.P2P);
		}
	}
	
	private boolean isJobIdle() {
		synchronized (this) {
			return jobId == 0;
		}
	}

	/**
	 * 批次开始回调 <br>
	 * 
	 * @param sessionId
	 *            这次下载任务ID <br>
	 * @param totalLength
	 *            这批下载文件总大小 <br>
	 */
	@Override
	public void OnStart(long sessionId, int totalLength) {
		// 返回p2p下载开始
		this.totalLength = totalLength;
		// totalLength feeds both the poll ratio and the progress reports.
		if (proxyListener != null) {
			proxyListener.onProxyStarted(totalLength, videoItem);
		}
	}
	
	private long totalLength;

	/**
	 * 下载进度回调 <br>
	 * 
	 * @param sessionId
	 *            这次下载任务ID <br>
	 * @param speedBytes
	 *            下载速率(Byte) <br>
	 * @param downLoadBytes
	 *            已下载大小(Byte) <br>
	 */
	@Override
	public void OnProgress(long sessionId, int speedBytes, int downLoadBytes) {
		if (!isJobIdle() && proxyListener != null) {
			// Reports the peer file's size on disk, not downLoadBytes, against the batch's total.
			proxyListener.onProxyProgress(cacheFile.length(), totalLength);
		}
	}

	/**
	 * 下载任务完成回调 <br>
	 * 
	 * @param sessionId
	 *            这次任务下载任务ID <br>
	 * @param errCode
	 *            错误代码 <br>
	 * @param errMsg
	 *            错误描述 <br>
	 */
	@Override
	public void OnComplete(long sessionId, int errCode, String errMsg) {
		// A missing or empty peer file at completion is treated as a failure.
		if (cacheFile.exists() && cacheFile.length() > 0) {
			// 完成后必须再次通知一次uri地址 <br>
			if (!isJobIdle()) {
				notifyUriCreated(Uri.fromFile(cacheFile), false);
			}
			
			// 将缓存MV文件加入数据库 <br>
			if (shouldKeepCache()) {
				// Saves only while the job has not been stopped. The signature is copied only if
				// it is valid.
				if (mvFile.exists() && mvFile.length() > 0 && !isJobIdle()) {
					LocalMtv temp = new LocalMtv();
					temp.setRid(videoItem.rid);
					temp.setMvFileName(mvFile.getAbsolutePath());
					temp.setMapFileName(mapFile.getAbsolutePath());
					temp.setFileSize(mvFile.length());
					if (videoItem.signature != null && videoItem.signature.isValid()) {
						temp.setSign1(videoItem.signature.high);
						temp.setSign2(videoItem.signature.low);
					}
					try {
						// 更新数据库 <br>
						LocalMtvHelper.save(temp);

						// 通知界面
						if (proxyListener != null) {
							proxyListener.onProxyDownLoadSuccess(mvFile.length());
						}
						// 通知缓存清理器
						VideoCacheMgr.notifyFilesAdded();
					} catch (Throwable e) {
						// 异常直接跳过
						e.printStackTrace();
					}
				}
			} else {
				// 不缓存 <br>
				if (mvFile.exists()) {
					mvFile.delete();
				}
				if (mapFile.exists()) {
					mapFile.delete();
				}
			}
		} else {
			OnFailed(0, "null");
		}
	}

	/**
	 * 下载任务失败回调 <br>
	 * 
	 * @param sessionId
	 *            这次任务下载任务ID <br>
	 * @param errMsg
	 *            错误描述 <br>
	 */
	@Override
	public void OnFailed(long sessionId, String errMsg) {
		if (proxyListener != null) {
			proxyListener.onProxyDownLoadFail(0, videoItem);
		}
		// 删除所有文件 <br>
		if (mvFile.exists() && mvFile.length() <= 0) {
			mvFile.delete();
		}
		if (mapFile.exists()) {
			mapFile.delete();
		}
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * 入口 <br>
	 * */
	@Override
	public void startProxy() {
		// 检查videoItem和库是否正常加载 <br>
		if (videoItem.signature == null || !videoItem.signature.isValid()
				|| !JNIP2P.loadLibrarySuccess()) {
			// Failing through OnFailed means the listener still gets onProxyDownLoadFail.
			OnFailed(0, "null");
			return;
		}

		long musicId = MediaInfo.parseMusicId(videoItem.rid);
		// 开始下载
		jobId = JNIP2P.down(videoItem.signature.high,videoItem.signature.low, 
				cacheFile.getAbsolutePath(), "PLAY", videoItem.bitrate, 0,"", musicId, videoItem.name, this);
		
		// A zero id means the native download did not start.
		if (jobId == 0) {
			// 下载失败
			OnFailed(0, "null");
			return;
		}

		pollingHandler.startPolling(new Runnable() {

			@Override
			public void run() {
				// 判断是否达到条件通知uri
				if (!isJobIdle() && cacheFile != null && totalLength > 0) {
					// The ratio is computed as a double, which avoids integer division to 0. For
					// example, with a total of 5,000,000 bytes, 600,000 cached bytes are 12%, so
					// the Uri is sent before reaching 1 MB; with a 50 MB total, the 1,048,576-byte
					// limit triggers first.
					long cacheLength = cacheFile.length();
					// 缓存超过1m或者超过总大小到达10%则产生uri <br>
					if (cacheLength > 1024 * 1024
							|| (double) cacheLength / totalLength > 0.1) {
						notifyUriCreated(Uri.fromFile(cacheFile), false);
					}
				}
			}
		});
	}

	/**
	 * 停止下载 <br>
	 * */
	@Override
	public void stopProxy() {
		// Cancelling and zeroing under the lock orders them against the isJobIdle checks in the
		// callbacks.
		synchronized (this) {
			if (jobId != 0 && JNIP2P.loadLibrarySuccess()) {
				JNIP2P.cancel(jobId);
			}
			jobId = 0;
		}

		// Nulling handlerThread makes a second stopProxy skip the quit.
		if (handlerThread != null) {
			pollingHandler.stopPolling();
			handlerThread.quit();
			handlerThread = null;
		}
	}

	/**
	 * 是否需要缓存 <br>
	 * */
	@Override
	public synchronized void setNeedCacheFile(boolean needCacheFile) {
		this.needCacheFile = needCacheFile;
	}
	
	/**
	 * Read under the same lock as setNeedCacheFile.
	 */
	private synchronized boolean shouldKeepCache() {
		return needCacheFile;
	}

	/**
	 * 是否已创建连接 <br>
	 * */
	@Override
	public synchronized boolean isUriCreated() {
		return uriCreated;
	}

	@Override
	public void playbackError() {
		// Stopping first zeroes jobId, so a later OnComplete no longer saves the files being
		// deleted here. Unlike OnFailed, mvFile is deleted whatever its size.
		stopProxy();
		// 删除失败的map缓存 <br>
		if (mapFile != null && mapFile.exists()) {
			mapFile.delete();
		}
		// 删除失败的缓存 <br>
		if (mvFile != null && mvFile.exists()) {
			mvFile.delete();
		}
	}
}
