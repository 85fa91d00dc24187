/*
 * Sets up process-wide services when the application starts. onCreate first runs initCore, which
 * prepares the directory manager, video cache, database, logger, app context, channel metadata and
 * the native P2P module. It then runs initAnalytics, which configures analytics and the image
 * loader. The static fileSystemFailed flag, written in initCore, decides where the image disk
 * cache lives, so the two steps must keep this order. The static instance, set at the start of
 * onCreate, gives other code the application through getInstance, and the user id reaches the P2P
 * module at most once per process.
 */
package cn.zenrevik.sing.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.tv.database.DatabaseContext;
import cn.zenrevik.sing.utils.common.CrashHandler;
import cn.zenrevik.sing.utils.download.FileDownloader;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import rx.functions.Action1;

public class App extends MultiDexApplication {

    private String logTag = "application";
    private String trimTag = "trimMemory";
    private static App instance;

    /**
     * Starts true and is replaced by the negated result of DirectoryManager.init, so it stays true
     * when that init returns false; initImageLoader then falls back to the default cache
     * directory.
     */
    public static boolean fileSystemFailed = true;
    public static boolean playScreenOpen = false;
    /**
     * Chooses the logging setup in initCore: when true the crash handler is installed and logging
     * is switched off, otherwise logcat and file logging are on at debug level.
     */
    private static boolean firstLaunch = true;

    public static String umengChannel = "";
    public static String brand = "";

    /**
     * Becomes true once SetUID has succeeded, so later calls to setUidToP2P do nothing.
     */
    private boolean uidSet;

    private static FileDownloader sharedInfo = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step so getInstance already works for code they call, such as
        // the preference write in loadUserId's callback.
        instance = this;
        initCore();
        initAnalytics();
    }

    private void initCore() {
        // 文件系统初始化成功后置为false
        if (fileSystemFailed) {
            // The init is only attempted while the flag is still true, so a successful earlier
            // init is not repeated.
            fileSystemFailed = !DirectoryManager.init(new AppDirectories(
                    "kwsing"));
        }
        VideoCacheMgr.ensureCacheDir();
        DatabaseContext.initialize(this);
        Log2.initLogger("kwsing");
        if (firstLaunch) {
            initCrashHandler();
            Log2.setLogcatEnabled(false);
            Log2.setEnabled(false);
        } else {
            Log2.setLogcatEnabled(true);
            Log2.setEnabled(true);
            Log2.getLogger().setLevel(Log.DEBUG);
        }

        AppContext.init(this);
        if (fileSystemFailed)
            Log2.error(logTag, "init file system failed");

        try {
            // Reads the UMENG_CHANNEL meta-data entry from the manifest; if the package lookup
            // fails, only the stack trace is printed and umengChannel and brand both keep their
            // empty defaults.
            umengChannel =getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            brand = Build.BRAND;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // P2P setup comes last because it reads AppContext.channel and AppContext.versionName
        // after AppContext.init, and uses the video cache directory prepared above.
        initP2P();
    }

    private void initAnalytics() {
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        // Runs after initCore, so fileSystemFailed already holds the directory result that picks
        // the disk cache location.
        initImageLoader();
    }

    private void initCrashHandler() {
        final CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // As the default handler it receives uncaught exceptions from every thread that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private void initImageLoader() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The memory cache gets one eighth of the app's memory class, e.g. a 128 MB class gives
        // 16, passed below as 16 * 1024 * 1024 bytes.
        int memoryCacheMb = manager.getMemoryClass() / 8;

        File cacheDir;
        // The picture directory is used only when the directory manager initialised; otherwise the
        // library's own cache directory is used.
        if (!fileSystemFailed) {
            cacheDir = StorageUtils.getOwnCacheDirectory(this,
                    DirectoryManager.getDirPath(AppDirectories.pictureKey));
        } else {
            cacheDir = StorageUtils.getCacheDirectory(this);
        }

        // LIFO order loads the most recently requested images first, on three threads at slightly
        // below normal priority, with one decoded size per image kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheMb * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
        L.writeLogs(false);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        Log2.debug(logTag, "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log2.warn(logTag, "onLowMemory");
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the background, moderate and complete levels are logged; any other level is
        // ignored.
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
                Log2.error(trimTag, "内存不足，并且该进程是后台进程");
                break;
            case TRIM_MEMORY_MODERATE:
                Log2.error(trimTag, "内存不足，并且该进程在后台进程列表的中部。");
                break;
            case TRIM_MEMORY_COMPLETE:
                Log2.error(trimTag, "内存不足，并且该进程在后台进程列表最后一个，马上就要被清理");
                break;
            default:
                break;
        }
    }

    /**
     * 获取Application上下文
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * 结束整个程序
     */
    public static void killProcess() {
        // The analytics session is closed first, since nothing in this process runs after the
        // kill.
        MobclickAgent.onKillProcess(instance);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    private void initP2P() {
        // Everything below needs the native library; if it failed to load, P2P setup is skipped
        // and no uid is sent.
        if (JNIP2P.loadLibrarySuccess()) {
            JNIP2P.init();

            // Called after JNIP2P.init so the uid is handed to an initialised module.
            loadUserId();

            JNIP2P.enableNetwork(true);
            File cacheDir = VideoCacheMgr.getCacheDir();
            JNIP2P.SetCachePath(cacheDir.getAbsolutePath());
            JNIP2P.SetInstallSource(AppContext.channel);
            JNIP2P.SetVersion(AppContext.versionName);

            JNIP2P.SetMaxUploadTask(6);
            // The upload dump file lives in the video cache directory under the name "updump".
            File dumpFile = new File(cacheDir,"updump");
            JNIP2P.setUploadDumpFileName(dumpFile.getAbsolutePath());
            JNIP2P.enableUploadDump(true);

            Log.i("MainApplication", "initP2P finish, cachedDir:" + cacheDir.getAbsolutePath());
        }
    }

    public void loadUserId() {

        // 优先使用本地保存的uid，没有则向服务器获取并保存
        String uid = PrefUtils.getString(this, "UID_INTERNAL", "0");

        if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
            setUidToP2P(uid);
        } else {
            // Only a fetched uid is saved; errors are swallowed, leaving no uid for this run, and
            // the next start asks the server again.
            SingDataRepository.getUid().subscribe(new Action1<String>() {
                @Override
                public void call(String uid) {
                    setUidToP2P(uid);
                    PrefUtils.putString(App.getInstance(), "UID_INTERNAL", uid);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });

        }
    }

    private void setUidToP2P(String uidStr) {
        try {
            if (!uidSet) {
                // A non-numeric uid throws NumberFormatException, which is caught below and
                // printed; uidSet then stays false, so a later call can still try.
                long uid = Long.parseLong(uidStr);
                if (JNIP2P.loadLibrarySuccess()) {
                    JNIP2P.SetUID(uid);
                    uidSet = true;
                    Log2.debug(logTag, "JNIP2P.SetUID: " + uid);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



}
