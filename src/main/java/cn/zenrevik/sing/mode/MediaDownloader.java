/*
 * Downloads a song's video and its audio track into cache files, resuming partial temp files with
 * HTTP range requests and reporting progress as Rx streams. downloadMv and downloadAac each
 * resolve a URL, stream bytes into a temp file, and rename it to the final cache file when
 * complete, emitting DownloadProgress updates along the way. The video share runs from 0 to 90 and
 * the audio share from 0 to 10, and downloadAll combines the two so their sum reaches 100. Both
 * streams work on an IO thread, deliver to the Android main thread, and read the same per-instance
 * cancelled flag, so one setCancelled(true) stops both loops. openConnection is the shared
 * connection factory and applies the static timeouts.
 */
package cn.zenrevik.sing.mode;

import android.text.TextUtils;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.song.AudioUrlInfo;
import cn.zenrevik.sing.mode.song.SongUrlHelper;
import cn.zenrevik.sing.mode.song.VideoCacheCleaner;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.database.LocalMtvHelper;
import cn.zenrevik.sing.tv.media.MediaInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class MediaDownloader {

    /**
     * Read and connect timeouts in milliseconds, applied in openConnection; because they are
     * public static, a change affects every later connection from any instance.
     */
    public static int readTimeout = 30000;
    public static int connectTimeout = 8000;
    private static String TAG = MediaDownloader.class.getName();
    /**
     * Set through setCancelled and polled once per read in both download loops; the downloads
     * never reset it, so an instance stays cancelled until setCancelled(false) is called.
     */
    private boolean cancelled;
    /**
     * Size in bytes of each read from the response and of the stream buffer.
     */
    private int bufferSize = 4096;
    /**
     * Minimum gap between progress emissions, also used as the time base for the speed figure.
     */
    private int progressIntervalMs = 500;

    public MediaDownloader() {
    }

    /**
     * Nothing is emitted until each source has emitted at least once, and each emission sums the
     * newest values of both. Example: video at 45 and audio at 6 give 51; with both files cached,
     * 90 and 10 give 100.
     */
    public Observable<DownloadProgress> downloadAll(final String rid) {
        Observable<DownloadProgress> mvObs = downloadMv(rid);
        Observable<DownloadProgress> aacObs = downloadAac(rid);
        return Observable.combineLatest(mvObs, aacObs
                , new Func2<DownloadProgress, DownloadProgress, DownloadProgress>() {
                    @Override
                    public DownloadProgress call(DownloadProgress dp1, DownloadProgress dp2) {
                        return merge(dp1, dp2);
                    }

                    // Sums both percents and both speeds into a fresh object, leaving the inputs
                    // unchanged.
                    public DownloadProgress merge(DownloadProgress dp1, DownloadProgress dp2) {
                        DownloadProgress merged = new DownloadProgress();
                        merged.setPercent(dp1.getPercent() + dp2.getPercent());
                        merged.setSpeed(dp1.getSpeed() + dp2.getSpeed());
                        return merged;
                    }
                });
    }

    public Observable<DownloadProgress> downloadMv(final String rid) {
        return Observable.create(new Observable.OnSubscribe<DownloadProgress>() {
            @Override
            public void call(Subscriber<? super DownloadProgress> subscriber) {
                // Final video file; when it is already cached, the full 90 share is emitted at
                // once and no network work or cleaner registration happens.
                File localFile = VideoCacheMgr.getVideoFile(rid, true);
                if (localFile.exists()) {
                    subscriber.onNext(new DownloadProgress(90, 0f));
                    subscriber.onCompleted();
                    return;
                }
                File tmpFile = VideoCacheMgr.getKwFile(rid);
                File aacFile = VideoCacheMgr.getBackupFile(rid);
                File aacTmpFile = VideoCacheMgr.getBackupKwFile(rid);
                // Registers the final and temp paths of both the video and the audio with the
                // cleaner before any download starts.
                VideoCacheCleaner.getInstance().setCacheFiles(new File[] {localFile, tmpFile, aacFile, aacTmpFile});
                boolean fileCreateSuc = false;
                long fileLength = 0;
                long totalLength = 0;
                FileOutputStream fos = null;
                HttpURLConnection connection = null;
                BufferedInputStream input = null;
                try {
                    // Resolving the URL does blocking network work, which runs on the IO scheduler
                    // set below.
                    String mvUrl = getMvUrl(rid);
                    if (TextUtils.isEmpty(mvUrl)) {
                        // MV URL empty
                        subscriber.onError(new DownloadException("mv"));
                        return;
                    }
                    DownloadProgress downloadProgress = new DownloadProgress();
                    // Bytes kept from an earlier interrupted or cancelled attempt; they are
                    // resumed rather than fetched again.
                    if (tmpFile.exists()) {
                        fileLength = tmpFile.length();
                    }
                    // Appending keeps the existing bytes so the range response continues them; an
                    // empty or missing temp file is opened fresh.
                    boolean append = fileLength > 0 ? true : false;
                    fos = new FileOutputStream(tmpFile, append);
                    // A positive length makes openConnection send a range request starting at that
                    // offset.
                    connection = openConnection(mvUrl, fileLength);
                    int responseCode = connection.getResponseCode();
                    // Any 2xx status, including 206 for a resumed range, proceeds. A 404 becomes
                    // DownloadException so callers can tell a missing resource apart; other codes
                    // produce a generic error that carries the status.
                    if (responseCode < 200 || responseCode > 300) {
                        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            subscriber.onError(new DownloadException("mv"));
                        } else {
                            subscriber.onError(new Throwable("网络连接异常" + responseCode));
                        }
                        return;
                    }
                    if (fileLength > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        // The server ignored the Range and sends the whole file: it replaces the part
                        fos.getChannel().truncate(0);
                        fileLength = 0;
                    }
                    // On a 206 the content length counts only the remaining bytes, so the bytes on
                    // disk are added. Example: 1,000,000 bytes on disk and 4,000,000 sent give a
                    // 5,000,000 total.
                    totalLength = connection.getContentLength() + fileLength;
                    Log2.debug(TAG, "文件长度" + totalLength / 1024 + "KB");
                    input = new BufferedInputStream(connection.getInputStream(), bufferSize);
                    byte[] buf = new byte[bufferSize];
                    int size = 0;
                    long downloadByte = 0L;
                    long windowStart = System.currentTimeMillis();
                    long windowBytes = 0L;
                    subscriber.onStart();
                    // The cancel check follows each read, so the block just read is dropped and
                    // the temp file keeps only whole written blocks for the next resume.
                    while (-1 != (size = input.read(buf, 0, bufferSize))) {
                        if(cancelled) {
                            break;
                        }

                        fos.write(buf, 0, size);
                        downloadByte += size;
                        windowBytes += size;
                        long curTime = System.currentTimeMillis();
                        long elapsed = (curTime - windowStart);
                        // Progress is emitted at most once per interval; a transfer shorter than
                        // the interval emits no progress before the final value.
                        if ((elapsed > progressIntervalMs)) {
                            // Kilobytes in the window divided by the nominal interval in seconds.
                            // Example: 262,144 bytes with a 500 ms interval is 256 KB / 0.5 s =
                            // 512 KB/s.
                            float speed = windowBytes * 1.0f / 1024 / (progressIntervalMs / 1000f);
                            windowBytes = 0L;
                            windowStart = System.currentTimeMillis();
                            // Video share out of 90, counting resumed bytes. Example: 1,000,000
                            // resumed plus 1,500,000 new of 5,000,000 gives 90 * 2,500,000 /
                            // 5,000,000 = 45.
                            downloadProgress.setPercent(
                                    (int) (90 * (downloadByte + fileLength) / (double) totalLength));
                            BigDecimal bg = new BigDecimal(speed);
                            // Rounded half up, so the speed is reported to two decimal
                            // places.
                            downloadProgress.setSpeed(bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                            // The same object is updated and emitted each time, so a subscriber
                            // should read its values on arrival rather than keep the reference.
                            subscriber.onNext(downloadProgress);
                        }
                    }

                    // A cancelled loop reports an error named cancel and leaves the temp file in
                    // place for a later resume.
                    if (!cancelled) {
                        fileCreateSuc = true;
                        Log2.error(TAG, "mv_suc" + rid);
                    } else {
                        subscriber.onError(new Throwable("cancel"));
                    }
                } catch (MalformedURLException e) {
                    subscriber.onError(e);
                } catch (IOException e) {
                    subscriber.onError(e);
                } finally {
                    // The temp file is promoted only when the loop finished uncancelled and its
                    // size reaches the expected total; after any error it stays in place for
                    // resuming. The saved record holds the final path and size.
                    if(fileCreateSuc && tmpFile.length() >= totalLength) {
                        tmpFile.renameTo(localFile);
                        LocalMtv localMtv = new LocalMtv();
                        localMtv.setRid(rid);
                        localMtv.setMvFileName(localFile.getAbsolutePath());
                        localMtv.setFileSize(localFile.length());
                        LocalMtvHelper.save(localMtv);
                    }
                    // Streams and the connection are released on every path, including the early
                    // returns after an empty URL or a bad status.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                        if(connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Completes once the file has its final name, which the subscriber opens, with the
                // full share last: combineLatest ends early after a source that emitted nothing.
                if (fileCreateSuc) {
                    subscriber.onNext(new DownloadProgress(90, 0f));
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DownloadProgress> downloadAac(final String rid) {
        return Observable.create(new Observable.OnSubscribe<DownloadProgress>() {
            @Override
            public void call(Subscriber<? super DownloadProgress> subscriber) {
                // Same flow as downloadMv for the audio file, with a share of 10, no cleaner
                // registration and no database record.
                File localFile = VideoCacheMgr.getBackupFile(rid);
                if (localFile.exists()) {
                    subscriber.onNext(new DownloadProgress(10, 0f));
                    subscriber.onCompleted();
                    return;
                }
                File tmpFile = VideoCacheMgr.getBackupKwFile(rid);
                long totalLength = 0;
                boolean fileCreateSuc = false;
                FileOutputStream fos = null;
                HttpURLConnection connection = null;
                BufferedInputStream input = null;
                try {
                    // getAacUrl returns an empty string when no song info is found, and that case
                    // ends here with DownloadException.
                    String aacUrl = getAacUrl(rid);
                    if (TextUtils.isEmpty(aacUrl)) {
                        // AAC URL empty
                        subscriber.onError(new DownloadException("aac"));
                        return;
                    }
                    DownloadProgress downloadProgress = new DownloadProgress();
                    long fileLength = 0;
                    if (tmpFile.exists()) {
                        fileLength = tmpFile.length();
                    }
                    boolean append = fileLength > 0 ? true : false;
                    fos = new FileOutputStream(tmpFile, append);
                    connection = openConnection(aacUrl, fileLength);
                    int responseCode = connection.getResponseCode();
                    // Same status rules as the video download; the connection is closed here and
                    // again in finally.
                    if (responseCode < 200 || responseCode > 300) {
                        connection.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            subscriber.onError(new DownloadException("aac"));
                        } else {
                            subscriber.onError(new Throwable("网络连接异常" + responseCode));
                        }
                        return;
                    }
                    // A full 200 reply to a range request replaces the partial temp file, and
                    // counting restarts from zero.
                    if (fileLength > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        fos.getChannel().truncate(0);
                        fileLength = 0;
                    }
                    totalLength = connection.getContentLength() + fileLength;
                    Log2.debug(TAG, "文件长度" + totalLength / 1024 + "KB");

                    input = new BufferedInputStream(connection.getInputStream(), bufferSize);
                    byte[] buf = new byte[bufferSize];
                    int size = 0;
                    long downloadByte = 0L;
                    long windowStart = System.currentTimeMillis();
                    int windowBytes = 0;
                    subscriber.onStart();
                    while (-1 != (size = input.read(buf, 0, bufferSize))) {
                        if(cancelled) {
                            break;
                        }

                        fos.write(buf, 0, size);
                        downloadByte += size;
                        windowBytes += size;
                        long curTime = System.currentTimeMillis();
                        long elapsed = (curTime - windowStart);
                        if ((elapsed > progressIntervalMs)) {
                            float speed = windowBytes * 1.0f / 1024 / (progressIntervalMs / 1000f);
                            windowBytes = 0;
                            windowStart = System.currentTimeMillis();
                            // Audio share out of 10. Example: 3,000,000 of 4,000,000 bytes gives
                            // 10 * 0.75 = 7.5, truncated to 7.
                            downloadProgress.setPercent(
                                    (int) (10 * (downloadByte + fileLength) / (double) totalLength));
                            BigDecimal bg = new BigDecimal(speed);
                            downloadProgress.setSpeed(bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                            subscriber.onNext(downloadProgress);
                        }
                    }

                    if(!cancelled) {
                        fileCreateSuc = true;
                        Log2.error(TAG, "aac_suc" + rid);
                    } else {
                        subscriber.onError(new Throwable("cancel"));
                    }
                } catch (MalformedURLException e) {
                    subscriber.onError(e);
                } catch (IOException e) {
                    subscriber.onError(e);
                } finally {
                    // Rename only after an uncancelled, complete transfer; otherwise the temp file
                    // remains for resuming.
                    if(fileCreateSuc && tmpFile.length() >= totalLength) {
                        tmpFile.renameTo(localFile);
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (input != null) {
                            input.close();
                        }

                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Completes once the file has its final name, which the subscriber opens, with the
                // full share last: combineLatest ends early after a source that emitted nothing.
                if (fileCreateSuc) {
                    subscriber.onNext(new DownloadProgress(10, 0f));
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns an empty string rather than null when no song info comes back; the path stripping is
     * done by SongUrlHelper.
     */
    public String getAacUrl(String rid) {
        AudioUrlInfo audioInfo = SongUrlHelper.fetchSongInfo(rid);
        String pathUrl = "";
        if (audioInfo != null) {
            String fileName = audioInfo.url;
            pathUrl = SongUrlHelper.stripProjectPath(fileName);
        }
        return pathUrl;
    }

    /**
     * Asks for the media info a second time when the first reply or its url is null; if both tries
     * fail, the result is null.
     */
    public String getMvUrl(String rid) {
        UrlFetcher urlFetcher = new UrlFetcher();
        MediaInfo mediaInfo = urlFetcher.requestSync(rid);
        if (mediaInfo == null || mediaInfo.url == null) {
            mediaInfo = urlFetcher.requestSync(rid);
        }
        return mediaInfo == null ? null : mediaInfo.url;
    }

    /**
     * Affects both download loops of this instance, including ones already running.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Non-static inner class, so each instance belongs to a MediaDownloader. Percent is a share
     * out of 90 for video, 10 for audio, or 100 once combined; speed is in KB/s rounded to two
     * places.
     */
    public class DownloadProgress {
        private int percent;
        private float speed;

        public DownloadProgress() {
        }

        public DownloadProgress(int percent, float speed) {
            this.percent = percent;
            this.speed = speed;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }

    /**
     * Builds a connection without connecting, since the request goes out at the caller's first
     * getResponseCode. Up to three attempts retry only exceptions thrown while creating the
     * connection or setting the range header, and after three failures it returns null. The range
     * header asks for bytes from the given offset to the end.
     */
    public static HttpURLConnection openConnection(String urlStr, long range) {
        // This is a static setting, so redirects are followed for every HttpURLConnection in the
        // process, not just this one.
        HttpURLConnection.setFollowRedirects(true);
        int maxTryTimes = 3;
        HttpURLConnection connection = null;
        long t1 = System.currentTimeMillis();
        int tryIndex = 0;
        while (tryIndex < maxTryTimes && connection == null) {
            try {
                connection = (HttpURLConnection) new URL(urlStr).openConnection();

                if (range > 0L) {
                    connection.setRequestProperty("RANGE", "bytes=" + range + "-");
                }
            } catch (Exception e) {
                Log2.logThrowable(TAG, e);
                connection = null;
            }
            tryIndex++;
        }
        // Timeouts are set once, after the loop, on the connection that is returned.
        if (connection != null) {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
        }
        long t2 = System.currentTimeMillis();
        Log2.verbose(TAG, "openConnection time:" + (t2 - t1) + "ms,try: " + tryIndex);
        return connection;
    }
}
