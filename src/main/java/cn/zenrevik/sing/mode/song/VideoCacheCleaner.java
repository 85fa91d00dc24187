/*
 * Trims the video cache folder when it grows past a limit derived from external storage size. It
 * sums the sizes of cache files that are not in the in-use list, and when the sum reaches the
 * limit it deletes the oldest files. The newest four files survive, as does any file whose
 * absolute path a LocalMtv record names. setCacheFiles supplies the in-use list, which is read
 * under the instance lock. run works on the calling thread, and runAsync moves it onto an
 * AsyncTask.
 */
package cn.zenrevik.sing.mode.song;

import android.os.AsyncTask;
import android.util.Log;

import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.database.LocalMtvHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoCacheCleaner implements Runnable{
    /**
     * Created eagerly when the class loads, so every caller shares one cleaner and one in-use
     * list.
     */
    private static VideoCacheCleaner instance = new VideoCacheCleaner();

    public static VideoCacheCleaner getInstance() {
        return instance;
    }

    /**
     * Sorts ascending by modification time, so the oldest files come first and the newest sit at
     * the end.
     */
    private Comparator<File> byModifiedTime = new Comparator<File>() {
        @Override
        public int compare(File file, File file1) {
            if(file.lastModified() > file1.lastModified()){
                return 1;
            }else if(file.lastModified() < file1.lastModified()){
                return -1;
            }
            return 0;
        }
    };

    /**
     * Files in use, guarded by the instance lock because run may read them on a background thread
     * while another thread sets them.
     */
    private File[] cacheFiles;

    public synchronized void setCacheFiles(File[] cacheFiles) {
        this.cacheFiles = cacheFiles;
    }

    private synchronized File[] getCacheFiles() {
        return cacheFiles;
    }

    /**
     * Matches by file name only, so any cache file sharing a name with an in-use entry is
     * excluded; null entries are skipped.
     */
    private FileFilter unusedFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            File[] currentPlay = getCacheFiles();
            if(currentPlay != null)
            for (File file1 : currentPlay){
                if(file1 != null && file1.getName().equals(file.getName())){
                    return false;
                }
            }
            return true;
        }
    };

    public void runAsync(){
        AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                VideoCacheCleaner.this.run();
                return null;
            }
        };
        task.execute();
    }

    @Override
    public void run() {

        long totalSize = FileUtils.getExternalTotalSize();
        long limit;
        // With no usable storage size the limit is negative, so size >= limit always holds and
        // trimming runs whenever more than four files exist; otherwise the limit is three quarters
        // of the total, e.g. 16 GB gives 12 GB.
        if(totalSize <= 0) {
            limit = ( 1L << 30) * -1;
        }else if(totalSize <= Integer.MIN_VALUE){
            limit = totalSize / 2;
        }else {
            limit = (totalSize / 4) * 3;
        }

        // A null filter makes listFiles return every entry in the folder.
        FileFilter fileFilter = null;
        if(getCacheFiles() != null){
            fileFilter = unusedFilter;
        }
        File mtvCacheFolder = VideoCacheMgr.getCacheDir();
        // listFiles returns null when the folder is missing or unreadable; size then stays 0.
        File[] files = mtvCacheFolder.listFiles(fileFilter);
        long size = 0;
        if (files != null && files.length > 0){
            Arrays.sort(files,byModifiedTime);
            for(int i = 0;i<files.length;i++){
                // Directories count toward the four kept entries and may be picked for deletion,
                // but add nothing to size.
                if(files[i].isFile()){
                    size += files[i].length();
                }
            }
        }
        if(size >= limit){
            Log.i("VerifyVideoCacheTimer","VerifyVideoCacheTimer space:"+size);
            if(files == null || files.length <= 4){
                return;
            }else {
                // With 10 entries, the six oldest (indexes 0 to 5) become deletion candidates.
                File[] del = new File[files.length- 4];
                System.arraycopy(files,0,del,0,del.length);
                // A file that a LocalMtv record names is kept.
                List<LocalMtv> allLocalMtvlist = LocalMtvHelper.listAll();
                for(File file : del){
                    if (file != null && file.exists()){
                        boolean recorded = false;
                        for(LocalMtv localMtv : allLocalMtvlist){
                            if(file.getAbsolutePath().equals(localMtv.getMvFileName())){
                                recorded = true;
                            }
                        }
                        if (!recorded) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
