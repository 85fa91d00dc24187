/*
 * Drives one karaoke song at a time: loadSong either downloads the whole video, opens a cached
 * file, or fetches a MediaInfo and hands it to playMedia, which picks a P2P proxy, a proxy server
 * or the plain URL. Proxy callbacks and a timeout message posted through the handler decide
 * whether to fall back to a non-recording playback or move to the next song from MtvQueue. The
 * recorder is only created after a full video download completes, and its state field guards each
 * start, pause and stop call. currentMtv, mediaProxy and the cache and record flags are shared by
 * every path.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.logic.AudioRecordJni;
import cn.zenrevik.sing.mode.MediaDownloader;
import cn.zenrevik.sing.mode.DownloadException;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.mode.UrlFetcher;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.mode.song.VideoCacheCleaner;
import cn.zenrevik.sing.service.media.OnStateChangedListener;
import cn.zenrevik.sing.tv.App;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.iviews.PlaybackView;
import cn.zenrevik.sing.tv.media.MediaInfo;
import cn.zenrevik.sing.tv.media.ServerConfig;
import cn.zenrevik.sing.tv.widget.dialog.CacheMgrDialog;
import cn.zenrevik.sing.utils.MediaPlayerProxy;
import cn.zenrevik.sing.utils.NetworkChecker;
import cn.zenrevik.sing.utils.OnNetworkProxyStateChangeListener;
import cn.zenrevik.sing.utils.OnP2PProxyStateChangeListener;
import cn.zenrevik.sing.utils.DialogUtils;
import cn.zenrevik.sing.utils.P2PMediaProxy;
import cn.zenrevik.sing.utils.ProxyServer;
import cn.zenrevik.sing.utils.ToastUtils;
import cn.zenrevik.sing.utils.UmengStats;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 演唱界面
 */
public class PlaybackPresenter extends BasePresenter<PlaybackView> implements
		OnP2PProxyStateChangeListener {

	private static final String TAG = "PlaybackPresenter";
	/**
	 * The song last passed to loadSong; retries after a proxy failure or timeout replay it, and
	 * when it is null they pick the next song with mode 0.
	 */
	private CompatMtv currentMtv;
	/**
	 * The proxy currently feeding the player, or null when the song was opened from a file or a
	 * direct URL; onPlaybackError checks its type to choose between retry and skip.
	 */
	private MediaPlayerProxy mediaProxy;
	private UrlFetcher urlFetcher = new UrlFetcher();
	private MediaDownloader videoDownloader;
	private Subscription subscription;
	private AudioRecordJni audioRecorder;
	/**
	 * Guards the recorder calls: IDLE after prepareRecorder, Active, Pause, Stop, and Complete
	 * after releaseRecorder.
	 */
	private OnStateChangedListener.PlaybackState recordState = OnStateChangedListener.PlaybackState.IDLE;
	/**
	 * Read once from the server config and the PLAY_CACHE preference; both must be true.
	 */
	private boolean needCache;
	/**
	 * Set from outside by setNeedRecord; the cache dialog of type 0 can clear it together with
	 * needCache.
	 */
	private boolean needRecord;
	/**
	 * Only 0 and 2 are produced by togglePlayMode; passed to MtvQueue.pickNext except on a first
	 * pick, which uses 0.
	 */
	private int playMode = 0;
	private static final int MSG_PROXY_TIMEOUT = 5;
	private static final int MSG_SONG_LOADED = 6;
	private static final int MSG_PROXY_DOWNLOAD_SUCCESS = 7;

	/**
	 * Handler() binds to the looper of the thread that builds the presenter; all three messages
	 * and the posted runnables run there.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PROXY_TIMEOUT:
					if (mView == null)
						break;
					// The view decides whether the timeout should act; only on true is the song
					// restarted with cache and record both off, which sends it through
					// ProxyServer-free direct playback or a cached file.
					if (mView.onProxyDownLoadFail(-1, msg.obj)) {
						Log.e(TAG, "p2p timeout" + " needCache:" + false);
						if (currentMtv != null) {
							startPlayback(currentMtv, false, false);
						} else {
							playNextSong(true);
						}
						UmengStats.trackP2PTimeout(mContext);
					}
					break;
				case MSG_SONG_LOADED:
					if (msg.obj != null) {
						playMtv((CompatMtv) msg.obj);
					}
					break;
				case MSG_PROXY_DOWNLOAD_SUCCESS:
					if (mView == null)
						break;
					// onProxyDownLoadSuccess boxes the size as a Long, so the cast unboxes it; a
					// missing obj reports 0.
					long fileSize = msg.obj != null ? (long) msg.obj : 0L;
					mView.onProxyDownLoadSuccess(fileSize);
					break;
				default:
					break;
			}
		}
	};
	
	public PlaybackPresenter(Activity activity, PlaybackView playbackView) {
		super(activity, playbackView);
		loadSettings();
	}

	private void loadSettings() {
		if (App.getInstance() != null) {
			App.getInstance().loadUserId();
		}
		// Pref key and default false mean caching is off until the user turns it on and the server
		// allows it.
		needCache = ServerConfig.getInstance().isCached()
				&& PrefUtils.getBoolean(mContext, "PLAY_CACHE", false);
		playMode = PrefUtils
				.getInt(mContext, "PLAYMODE_INTERNAL", 0);
		checkUploadDump();
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setNeedRecord(boolean needRecord) {
		this.needRecord = needRecord;
	}
	
	public void playMtv(CompatMtv mtv) {
		startPlayback(mtv, needCache, needRecord);
	}

	public void replayCurrent(boolean downVideo) {
		// downVideo goes to the downloadVideo parameter, so true starts a full download instead of
		// playback.
		loadSong(getCurrentMtv(), needCache, needRecord, downVideo);
	}

	private void startPlayback(CompatMtv mtv, boolean needCache,
			boolean needRecord) {
		// The PLAY_RECORD preference is passed as the downloadVideo flag of loadSong, so with it
		// set every song is first downloaded whole.
		boolean record = PrefUtils.getBoolean(mContext, "PLAY_RECORD", false);
		loadSong(mtv, needCache, needRecord, record);
	}

	private void loadSong(final CompatMtv mtv, final boolean needCache,
			final boolean needRecord, final boolean downloadVideo) {
		if (mtv != null) {
			currentMtv = mtv;
			// Checked once here and reused by the async callback below; 80 is passed as is to
			// FileUtils.hasFreeSpace.
			final boolean hasSpace = FileUtils.hasFreeSpace(80);
			// Without free space the download is not started and cache dialog type 1 is shown
			// instead.
			if (downloadVideo) {
				if (hasSpace) {
					downloadVideo();
				} else {
					showCacheDialog(mContext, 1);
				}
			} else {
				mView.showLoading();
				// A fully cached video file is played straight from disk; the old proxy is stopped
				// first so a later playback error is not read as a P2P failure.
				File file = VideoCacheMgr.getVideoFile(mtv.rid,true);
				if (file.exists()) {
					stopProxy();
					mView.openVideo(Uri.fromFile(file));
					UmengStats.trackPlayType(mContext, 5);
				} else {
					urlFetcher.requestAsync(mtv.rid).subscribe(new Action1<MediaInfo>() {
						@Override
						public void call(MediaInfo o) {
							onInfoLoaded(o);
						}

						public void onInfoLoaded(MediaInfo info) {
							boolean canCache = needCache;
							boolean canRecord = needRecord;
							// A null info shows a load-failure toast and moves on with the current
							// play mode.
							if (info == null) {
								ToastUtils.showLongBottomToast("加载失败");
								skipToNext();
								return;
							}
							info.rid = mtv.rid;
							info.name = mtv.name;
							// Without space both record and cache are turned off for this song,
							// and the type 0 dialog appears only if caching had been requested.
							if (hasSpace) {
							} else {
								canRecord = false;
								if (needCache) {
									showCacheDialog(mContext, 0);
								}
								canCache = false;
							}
							playMedia(info, canCache,canRecord);
						}

					} , new Action1<Throwable>() {
						@Override
						public void call(Throwable o) {
							onLoadError(o);
						}

						public void onLoadError(Throwable e) {
							ToastUtils.showLongBottomToast("加载失败");
							// When the network is down the song is not skipped, so the queue is
							// not run through while offline; otherwise the next song is picked.
							if (!NetworkChecker.isNetworkAvailable(mContext)) {
								ToastUtils.showLongBottomToast("网络连接异常");
							} else {
								skipToNext();
							}
						}
					});
				}
			}
		}
	}

	public CompatMtv getCurrentMtv() {
		return currentMtv;
	}

	@Override
	public void onDetachView() {
		super.onDetachView();
		// Stop before release, so the recorder state passes Stop then Complete and the field ends
		// null.
		stopRecording();
		releaseRecorder();
		if (videoDownloader != null) {
			videoDownloader.setCancelled(true);
		}
		if (mediaProxy != null) {
			mediaProxy.stopProxy();
		}
		// The cleaner is given null for its cache files, then the peer file is deleted on an io
		// thread so detaching does not wait on disk.
		VideoCacheCleaner.getInstance().setCacheFiles(null);
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> o) {
				deletePeerFile(o);
			}

			public void deletePeerFile(Subscriber<? super Object> subscriber) {
				File file = VideoCacheMgr.getPeerFile();
				if (file.exists()) {
					file.delete();
				}
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}
	
	public void downloadVideo() {
		if (mediaProxy != null) {
			// The running proxy stops writing its cache file while the full download runs.
			mediaProxy.setNeedCacheFile(false);
		}
		if (currentMtv != null) {
			videoDownloader = new MediaDownloader();
			subscription = videoDownloader.downloadAll(currentMtv.rid).subscribe(
					new Subscriber<MediaDownloader.DownloadProgress>() {
						@Override
						public void onNext(MediaDownloader.DownloadProgress o) {
							handleProgress(o);
						}

						@Override
						public void onStart() {
							// Reports state 100 and starts the cache cleaner before any progress
							// arrives.
							mView.onDownloadStateChange(100);
							VideoCacheCleaner.getInstance().runAsync();
						}

						@Override
						public void onCompleted() {
							// The recorder is created only here, after the full download, so
							// isRecording becomes true only once a downloaded video exists.
							prepareRecorder();
							File file = VideoCacheMgr.getVideoFile(currentMtv.rid,true);
							if (file.exists()) {
								mView.openVideo(Uri.fromFile(file));
							}
							// A final progress of 100 is sent by hand, then state 102 marks
							// completion.
							mView.onDownloadChange(videoDownloader.new DownloadProgress(100, 0.0F));
							mView.onDownloadStateChange(102);
						}

						@Override
						public void onError(Throwable e) {
							// Error states: 103 for DownloadException, 104 when the message is
							// exactly "cancel", 101 for any other non-null error; a null error
							// reports nothing.
							if (e instanceof DownloadException) {
								mView.onDownloadStateChange(103);
							} else {
								if (e != null) {
									if (e.getMessage() != null 
												&& e.getMessage().equals("cancel")) {
										mView.onDownloadStateChange(104);
									} else {
										mView.onDownloadStateChange(101);
									}
								}
							}
						}

						public void handleProgress(final MediaDownloader.DownloadProgress progress) {
							mView.onDownloadChange(progress);
						}

					});
			addSubscribe(subscription);
		}
	}

	public File getRecordFile() {
		return DirectoryManager.getFile(AppDirectories.recordKey, "record.raw");
	}

	public void deleteRecordFile() {
		File file = getRecordFile();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private void prepareRecorder() {
		if (audioRecorder == null) {
			File file = getRecordFile();
			// An old record.raw is deleted so the new recording starts from an empty file.
			if(file.exists()){
				file.delete();
			}
			audioRecorder = new AudioRecordJni(file.getAbsolutePath(),
					44100, 2, 1, 4096, false, false, false);
			recordState = OnStateChangedListener.PlaybackState.IDLE;
		}
	}

	/**
	 * Starting is allowed from IDLE or Pause, so it also resumes; from Stop it returns false until
	 * the recorder is released and prepared again.
	 */
	public boolean startRecording() {
		boolean started = false;
		if (audioRecorder != null
				&& recordState != OnStateChangedListener.PlaybackState.Active
				&& recordState != OnStateChangedListener.PlaybackState.Stop) {
			audioRecorder.start();
			recordState = OnStateChangedListener.PlaybackState.Active;
			started = true;
		}
		return started;
	}

	/**
	 * Pausing is ignored when already paused or stopped.
	 */
	public void pauseRecording() {
		if (audioRecorder != null
				&& recordState != OnStateChangedListener.PlaybackState.Pause
				&& recordState != OnStateChangedListener.PlaybackState.Stop) {
			audioRecorder.pause();
			recordState = OnStateChangedListener.PlaybackState.Pause;
		}
	}

	/**
	 * Stop is terminal for this recorder instance; only releaseRecorder and prepareRecorder leave
	 * it.
	 */
	public void stopRecording() {
		if (audioRecorder != null
				&& recordState != OnStateChangedListener.PlaybackState.Stop) {
			audioRecorder.stop();
			recordState = OnStateChangedListener.PlaybackState.Stop;
		}
	}

	public void releaseRecorder() {
		if (audioRecorder != null) {
			audioRecorder.release();
			audioRecorder = null;
			recordState = OnStateChangedListener.PlaybackState.Complete;
		}
	}

	/**
	 * True whenever a recorder exists, whether it is active, paused or stopped, which makes
	 * playNextSong ask before leaving the song.
	 */
	public boolean isRecording() {
		return audioRecorder != null;
	}

	public void skipToNext() {
		playNextSong(false);
	}

	public void playNextSong(boolean first) {
		// While a recorder exists the next song is not picked; the view is asked to confirm giving
		// up the recording instead.
		if (isRecording()) {
			mView.giveUpRecordDlg(0, null);
		} else {
			// A first pick always uses mode 0, whatever playMode the user chose.
			int mode = first ? 0 : playMode;
			CompatMtv mtv = MtvQueue.pickNext(mode);
			if (mtv != null) {
				mView.loadNextSong(mtv);
				// Any pending load is removed so rapid next presses play only the last picked
				// song, 600 ms after the view shows it.
				handler.removeMessages(MSG_SONG_LOADED);
				Message message = handler.obtainMessage(MSG_SONG_LOADED, mtv);
				handler.sendMessageDelayed(message, 600);
			}
		}
	}

	/**
	 * Four cases: cache and record use a caching P2P proxy (type 1), record only a non-caching P2P
	 * proxy (type 2), cache only a caching ProxyServer (type 3), neither opens the URL directly
	 * (type 4).
	 */
	private void playMedia(MediaInfo mediaInfo, boolean canCache, boolean canRecord) {
		stopProxy();
		if (canCache) {
			if (canRecord) {
				mediaProxy = new P2PMediaProxy(mediaInfo, this);
				mediaProxy.setNeedCacheFile(true);
				mediaProxy.startProxy();
				// Only the P2P paths arm the timeout; ProxyServer has no fallback timer.
				scheduleTimeout();
				UmengStats.trackPlayType(mContext, 1);
			} else {
				mediaProxy = new ProxyServer(mediaInfo, this);
				mediaProxy.setNeedCacheFile(true);
				mediaProxy.startProxy();
				UmengStats.trackPlayType(mContext, 3);
			}
		} else {
			if (canRecord) {
				mediaProxy = new P2PMediaProxy(mediaInfo, this);
				mediaProxy.setNeedCacheFile(false);
				mediaProxy.startProxy();
				scheduleTimeout();
				UmengStats.trackPlayType(mContext, 2);
			} else {
				if (mView != null) {
					mView.openVideo(Uri.parse(mediaInfo.url));
					UmengStats.trackPlayType(mContext, 4);
				}
			}
		}
		// The cache cleaner runs after every choice, including the direct URL case.
		VideoCacheCleaner.getInstance().runAsync();
	}

	/**
	 * Stops the previous proxy and forgets it, so that a playback error of a song opened directly
	 * or from a file is not taken for a P2P failure; its timeout goes with it.
	 */
	private void stopProxy() {
		cancelTimeout();
		if (mediaProxy != null) {
			mediaProxy.stopProxy();
			mediaProxy = null;
		}
	}

	@Override
	public void onProxyUriCreated(Uri uri, boolean actived,
								  OnNetworkProxyStateChangeListener.ProxyMode proxyMode) {
		// Only a P2P proxy cancels the timeout here, since only P2P paths scheduled it.
		if (proxyMode == OnNetworkProxyStateChangeListener.ProxyMode.P2P) {
			cancelTimeout();
			UmengStats.trackP2PResult(mContext, true);
			Log.e(TAG, "p2p url created" + " NeedCached:" + needCache);
		}
		// Opening is posted so openVideo runs on the handler's thread whatever thread the proxy
		// calls back on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mView.openVideo(uri);
			}
		});
	}

	@Override
	public void onProxyStarted(long size, Object mediaInfo) {
		if (mView != null) {
			mView.onProxyStarted(size, mediaInfo);
		}
	}

	@Override
	public void onProxyProgress(long bytesRead, long bytesTotal) {
		if (mView != null) {
			mView.onProxyProgress(bytesRead, bytesTotal);
		}
	}

	@Override
	public void onProxyDownLoadFail(int proxyCode, final Object mediaInfo) {
		// The fallback keeps needCache but drops recording, so playMedia picks ProxyServer or the
		// direct URL, never P2P again.
		cancelTimeout();
		Log.e(TAG, "p2p fail" + " NeedCached:" + needCache);
		if (mView != null) {
			mView.onProxyDownLoadFail(proxyCode, mediaInfo);
			handler.post(new Runnable() {
				@Override
				public void run() {
					MediaInfo info = (MediaInfo) mediaInfo;
					playMedia(info, needCache, false);
				}
			});
		}
		UmengStats.trackP2PResult(mContext, false);
	}

	@Override
	public void onProxyDownLoadSuccess(long fileSize) {
		// The file size is delivered 200 ms later through MSG_PROXY_DOWNLOAD_SUCCESS.
		Message msg = handler.obtainMessage(MSG_PROXY_DOWNLOAD_SUCCESS);
		msg.obj = fileSize;
		handler.sendMessageDelayed(msg, 200);
	}

	public void togglePlayMode() {
		// Toggles between 0 and 2; any other stored value stays as it is but is still saved and
		// reported.
		if (playMode == 0) {
			playMode = 2;
		} else if (playMode == 2) {
			playMode = 0;
		}
		PrefUtils.putInt(mContext, "PLAYMODE_INTERNAL", playMode);

		mView.playModeChange(playMode, true);
	}

	public void onPlaybackError(int what, int extra) {
		// Only a P2P proxy gets a retry of the current song without cache or record; playback from
		// a file, a direct URL or ProxyServer skips to the next song.
		if (mediaProxy != null && mediaProxy instanceof P2PMediaProxy) {
			mediaProxy.playbackError();
			if (currentMtv != null) {
				startPlayback(currentMtv, false, false);
			} else {
				playNextSong(true);
			}
		} else {
			skipToNext();
		}
	}

	/**
	 * Asks the repository about the native dump file name and reads the reply as JSON; errors are
	 * ignored.
	 */
	public void checkUploadDump() {
		SingDataRepository.notifyP2PUploadLog(JNIP2P.getUploadDumpFileName()).subscribe(
				new Action1<String>() {
					@Override
					public void call(String o) {
						onDumpFileName(o);
					}

					public void onDumpFileName(String fileName) {
						if (!TextUtils.isEmpty(fileName)) {
							try {
								JSONObject object = new JSONObject(fileName);
								// A missing status defaults to "500", so nothing changes; a
								// missing continue_send_log defaults to "0", so with status "200"
								// dump upload is turned off if the native library loaded.
								if ("200".equals(object.optString("status", "500"))
										&& "0".equals(object.optString("continue_send_log", "0"))) {
									if (JNIP2P.loadLibrarySuccess()) {
										JNIP2P.enableUploadDump(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable o) {
						onDumpError(o);
					}

					public void onDumpError(Throwable throwable) {
					}

				});
	}

	/**
	 * Type 0 and 1 pick a title; any other type leaves it null.
	 */
	public void showCacheDialog(Context context, int type) {
		String title = null;
		switch (type) {
			case 0:
				title = "空间不足，已关闭\"自动缓存\"功能，\n如需开启请清理缓存空间";
				break;
			case 1:
				title = "缓存空间不足，无法录制，建议清理缓存空间";
				break;
		}
		DialogUtils.showExitDialog(context, title, "取消",
				"去清理", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only the type 0 dialog clears needCache and needRecord, so later songs
						// also play without them.
						if (type == 0) {
							needCache = false;
							needRecord = false;
						}
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new CacheMgrDialog(mContext).show();
					}
				},0);
	}
	/**
	 * The timeout is armed only if no proxy exists or its URI is not yet created; the message
	 * carries no obj.
	 */
	private void scheduleTimeout() {
		if (mediaProxy == null || !mediaProxy.isUriCreated()) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_PROXY_TIMEOUT;
			handler.sendMessageDelayed(msg, MediaPlayerProxy.TIMEOUT_MS);
		}
	}

	private void cancelTimeout() {
		handler.removeMessages(MSG_PROXY_TIMEOUT);
	}

	/**
	 * Cancelling reaches the download Subscriber as an error, which reports state 104 only if the
	 * message is "cancel".
	 */
	public void stopDownload() {
		if (videoDownloader != null) {
			videoDownloader.setCancelled(true);
		}
	}
}
