/*
 * Shows the app's entry screen and decides whether to open the item list at once or run
 * first-launch work. onCreate starts a DataLoader with a callback, inflates the layout, picks a
 * background image by release channel and shows the version name. A stored running flag picks the
 * path: if it is set, the list opens immediately; otherwise the flag is set and a 3-second delayed
 * task is posted. The first-launch path also clears the audio directory and copies the old
 * persistence file over the new one, then posts a 5-second task. onDestroy recycles the background
 * bitmap decoded in onCreate.
 */
package cn.zenrevik.sing.tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.common.config.AppConfig;
import cn.zenrevik.common.file.FileUtils;
import cn.zenrevik.common.log.AppLogger;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.context.FeatureFlags;
import cn.zenrevik.sing.tv.context.MainApplication;
import cn.zenrevik.sing.tv.context.StoragePaths;

import com.quavador.common.Util;
import com.toolkit.util.AppUtils;
import com.k.a.a.b_2;
import com.umeng.analytics.MobclickAgent;
import com.daltenix.client.loader.DataLoader;
import com.daltenix.client.loader.LoadCallback;
import com.daltenix.client.utils.UpdateHelper;
import com.daltenix.client.view.activity.BaseActivity;
import com.daltenix.client.view.activity.ItemListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 程序入口
 */
public class EntryActivity extends BaseActivity {
    /**
     * Same reference as this, assigned in onCreate and used as the context when decoding the
     * background.
     */
    Activity thisActivity;

    private UpdateHelper updateHelper;
    /**
     * Kept as a field so onDestroy can recycle it; null until onCreate decodes it.
     */
    private Bitmap backgroundBitmap;

    /**
     * Built when the field is initialised, so it already holds this activity when onCreate passes
     * it to DataLoader.load.
     */
    private LoadCallback startupCallback = new EntryLoadCallback(this);

    // 在后台线程中执行加载任务
    static void runInBackground(EntryActivity activity, String s) {
        // Each call starts a new thread of its own, so the task runs off the UI thread with this
        // activity and string.
        new Thread(new EntryLoadTask(activity, s)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("EntryActivity", "onCreate");
        // Android requires this before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;

        getIntent();
        if (!"".equals("")) {
            MainApplication.launchParam = "";
        }

        if (!"".equals("")) {
            MainApplication.launchSource = "";
        }

        if (!"".equals("")) {
            MainApplication.launchTag = "";
        }

        // 调用预加载初始化
        new DataLoader().load(startupCallback);

        // 设置欢迎界面
        setContentView(R.layout.activity_entry);

        FeatureFlags.apply(this);

        // 加载欢迎背景图
        final ImageView ivBg = (ImageView) this.findViewById(R.id.iv_entry_bg);
        // A null or any other channel value goes to the else branch, because equals is called on
        // the literal.
        if ("小米".equals(MainApplication.channel)) { // 小米，加载带水印公版
            backgroundBitmap = AppUtils.decodeBitmap(thisActivity, R.drawable.entry_bg_watermark, AppConfig.screenWidth,
                    AppConfig.screenHeight, false);
            ivBg.setImageBitmap(backgroundBitmap);
        } else {
            backgroundBitmap = AppUtils.decodeBitmap(thisActivity, R.drawable.entry_bg, AppConfig.screenWidth,
                    AppConfig.screenHeight, false);
            ivBg.setImageBitmap(backgroundBitmap);
        }

        // 显示版本号
        final TextView tvVersion = (TextView) this.findViewById(R.id.tv_entry_vername);
        tvVersion.setText("版本：" + AppConfig.versionName);

        this.updateHelper = new UpdateHelper(this);
        // When the version changed, the prompt counter is reset to 0 before the new version is
        // saved.
        boolean isupdate = this.updateHelper.isVersionChanged();
        if (isupdate) {
            AppUtils.putInt("UPDATE_PROMPT_TIMES", 0).commit();
            this.updateHelper.saveVersion();
        }

        // The flag is only ever set to true in this class, so once set, later launches skip the
        // welcome screen and the first-launch work below.
        if (AppUtils.getBoolean("isAppRunning")) {
            this.openItemList();
        } else {
            // 设置程序已运行标志
            AppUtils.putBoolean("isAppRunning", true).commit();

            // 欢迎界面停留3秒钟
            new Handler().postDelayed(new EntryDelayTask(this), 3000);

            // 清空 audio 目录
            File awakenAudioDir = Util.getAvaiableAppDataDirPerInternal(EntryActivity.this,
                    "audio");
            // The check skips a missing directory; deleteRecursively removes the audio directory
            // itself along with its contents.
            if (awakenAudioDir != null && awakenAudioDir.exists() && awakenAudioDir.isDirectory()) {
                this.deleteRecursively(awakenAudioDir);
            }

            com.umeng.a.a_2.a();
            com.umeng.a.a_2.c(this);

            // 复制旧的 persistence 文件
            final File sourceHotwordFile = FileUtils.getFile(StoragePaths.oldDataDir,
                    "persistence");
            final File targetHotwordFile = FileUtils.getFile(StoragePaths.newDataDir,
                    "persistence");
            // Copies only when the target already exists; its contents are replaced by the
            // source's.
            if (sourceHotwordFile.exists() && targetHotwordFile.exists()) {
                copyFile(sourceHotwordFile, targetHotwordFile);

                // Runs 5000 ms later with the source file, after the copy above has finished.
                new Handler().postDelayed(new PersistenceDelayTask(this, sourceHotwordFile),
                        5000);
            }
        }
    }

    /**
     * 复制文件
     */
    private static void copyFile(final File sourceFile, final File targetFile) {
        // 判断是否处于同一目录，不能进行复制
        if (sourceFile.getAbsoluteFile().equals(targetFile.getAbsoluteFile())) {
            // Opening the FileOutputStream truncates the target, so copying a file onto itself
            // would empty it.
            return;
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();
            // Asks for every byte of the source, starting from position 0.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (final IOException e) {
            // The error is printed, not rethrown, so onCreate carries on and the target may be
            // partly written.
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        b_2.a(this, "entry page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        b_2.b();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放图片资源
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            /* 释放图片后，执行一次垃圾回收 */
            System.gc();
        }
    }

    /**
     * 打开列表页并关闭当前页
     */
    final void openItemList() {
        this.startActivity(new Intent(this, ItemListActivity.class));
        // Finishing removes this screen, so going back from the list does not return to it.
        this.finish();
    }

    /**
     * 删除文件或文件夹及其子文件夹
     */
    private static void deleteRecursively(final File file) {
        // Return values of delete are ignored; a path that is neither a file nor a directory is
        // left untouched.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            final File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and the directory is then deleted directly.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            // Children go first because File.delete fails on a non-empty directory; for example,
            // audio/x/y.wav removes y.wav, then x, then audio.
            for (int i = 0; i < files.length; ++i) {
                deleteRecursively(files[i]);
            }
            file.delete();
        }
    }
}
