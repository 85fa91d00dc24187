/*
 * Manages a video cache in a fixed folder on external storage. It maps a song id to its data, kw
 * and backup file names, reports the count and size of cached files, and clears the folder
 * together with the local song records. It also tells the observers in its list when files are
 * added. The folder is created when the class loads, and again whenever ensureCacheDir or
 * getCacheDir finds it missing.
 */
package cn.zenrevik.sing.mode;

import android.os.Environment;

import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.database.LocalMtvHelper;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoCacheMgr {

    /**
     * Resolved once at class load from the external storage root; the file helpers below build
     * their paths inside it.
     */
    public static final File CACHE_DIR = new File(Environment.getExternalStorageDirectory(), "kwsing"
            + File.separator + "vcache");

    /**
     * Read only by notifyFilesAdded.
     */
    private static ArrayList<CachedFilesChangedObserver> observers = new ArrayList<CachedFilesChangedObserver>();

    static {
        //保证检索到这个类时文件夹一定存在
        if (!CACHE_DIR.exists())
            CACHE_DIR.mkdirs();
    }

    public static class CacheStats {
        public long fileCount;
        public long totalSize;
    }

    public interface CachedFilesChangedObserver {
        void addCachedFile();

        void deleteCachedFile();

        void clearAllCachedFiles();
    }

    public static void ensureCacheDir() {
        if (!CACHE_DIR.exists()) {
            CACHE_DIR.mkdirs();
        }
    }

    public static File getCacheDir() {
        if (!CACHE_DIR.exists())
            CACHE_DIR.mkdirs();
        return CACHE_DIR;
    }

    /**
     * When isModeVM is true, a local record with a stored file name wins, and that path is used as
     * is. Otherwise, and always when isModeVM is false, the path is <rid>.data in the cache; for
     * example, rid 42 gives vcache/42.data.
     */
    public static File getVideoFile(String rid, boolean isModeVM) {
        File target = null;
        if (isModeVM) {
            LocalMtv lm = LocalMtvHelper.findByRid(rid);
            if (lm != null && lm.getMvFileName() != null) {
                target = new File(lm.getMvFileName());
            } else {
                target = new File(CACHE_DIR, rid + ".data");
            }
        } else {
            target = new File(CACHE_DIR, rid + ".data");
        }
        return target;
    }

    public static File getKwFile(String rid) {
        return new File(CACHE_DIR, rid + ".data.kw");
    }

    /**
     * Backups put 'a' right after the id, so rid 42 maps to 42a.data here and to 42a.data.kw in
     * getBackupKwFile.
     */
    public static File getBackupFile(String rid) {
        return new File(CACHE_DIR, rid + "a.data");
    }

    public static File getBackupKwFile(String rid) {
        return new File(CACHE_DIR, rid + "a.data.kw");
    }

    public static Observable<CacheStats> getCacheStats() {
        return Observable.create(new Observable.OnSubscribe<File[]>() {
            @Override
            public void call(Subscriber<? super File[]> subscriber) {
                File[] fs = FileUtils.listAllFiles(CACHE_DIR.getAbsolutePath());
                subscriber.onNext(fs);
            }
        }).map(new Func1<File[], CacheStats>() {
            @Override
            public CacheStats call(File[] files) {
                CacheStats cs = new CacheStats();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // Empty files are skipped, and the count of non-empty files is halved by
                        // integer division. So 6 or 7 such files report 3, while totalSize sums
                        // all of them.
                        if (f != null && f.length() > 0) {
                            cs.fileCount++;
                            cs.totalSize += f.length();
                        }
                    }
                    cs.fileCount /= 2;
                }
                return cs;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Boolean> clearCacheAsync() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Deletes the cache folder path recursively and emits whether that succeeded, then
                // calls LocalMtvHelper.clearAll whatever the result.
                boolean deleted = FileUtils.deleteRecursive(CACHE_DIR.getAbsolutePath());
                subscriber.onNext(deleted);

                LocalMtvHelper.clearAll();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Builds the same <name>.data.kw file inside the cache as getKwFile, from whatever string is
     * passed.
     */
    public static File getKwDataFile(String videoFilePath) {
        return new File(CACHE_DIR, videoFilePath + ".data.kw");


    }

    public static File getPeerFile() {
        return new File(CACHE_DIR, "peer" + ".kw");
    }


    /**
     * Calls addCachedFile on each non-null observer in list order, on the caller's thread.
     */
    public static void notifyFilesAdded() {
        for (CachedFilesChangedObserver observer : observers) {
            if (observer != null) {
                observer.addCachedFile();
            }
        }
    }

}
