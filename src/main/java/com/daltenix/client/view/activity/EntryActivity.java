/*
 * Shows the entry screen. It registers a callback listener, runs app initialization, decodes a
 * full-screen background chosen by channel name, shows the version name, and resets the stored
 * update-prompt count when the update checker reports that a reset is due. A persisted
 * "isAppRunning" flag picks the path: if it is set, the item list opens at once. Otherwise the
 * flag is set, a task is scheduled three seconds later and the internal "audio" data directory is
 * deleted recursively. The lifecycle callbacks report page start and end to analytics, and the
 * background bitmap is recycled on destroy.
 */
package com.daltenix.client.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.config.AppConfig;
import cn.zenrevik.base.log.Logger;
import cn.zenrevik.base.prefs.AppPrefs;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.context.AppInitializer;
import cn.zenrevik.sing.tv.context.MainApplication;

import com.quavador.common.Util;
import com.daltenix.client.callback.ActivityCallback;
import com.daltenix.client.callback.CallbackRegistry;
import com.daltenix.client.utils.BitmapUtils;
import com.daltenix.client.utils.UpdateChecker;
import com.stats.page.tracking.PageTracker;
import com.umeng.a.a_2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class EntryActivity extends BaseActivity {

    Activity hostActivity;
    /**
     * Holds a reference to this activity and is registered with a new CallbackRegistry in
     * onCreate.
     */
    private ActivityCallback activityListener = new ActivityListener(this);
    /**
     * Kept so onDestroy can recycle it; both channel branches in onCreate assign it.
     */
    private Bitmap backgroundBitmap;

    private UpdateChecker updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("EntryActivity", "onCreate");
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hostActivity = this;
        getIntent();
        if ("" != null && !"".equals("")) {
            MainApplication.mid = "";
        }
        if ("" != null && !"".equals("")) {
            MainApplication.midDate = "";
        }
        if ("" != null && !"".equals("")) {
            MainApplication.utmSource = "";
        }

        new CallbackRegistry().register(activityListener);
        setContentView(R.layout.activity_entry);

        AppInitializer.init(this);

        final ImageView bgImageView = (ImageView) findViewById(R.id.iv_entry_bg);
        // The channel name decides which drawable is decoded; both are scaled to the screen size
        // held in AppConfig.
        if ("小米".equals(MainApplication.channelName)) {
            backgroundBitmap = BitmapUtils.decodeBitmap(hostActivity, R.drawable.entry_bg_watermark,
                    AppConfig.screenWidth, AppConfig.screenHeight, false);
            bgImageView.setImageBitmap(backgroundBitmap);
        } else {
            backgroundBitmap = BitmapUtils.decodeBitmap(hostActivity, R.drawable.entry_bg,
                    AppConfig.screenWidth, AppConfig.screenHeight, false);
            bgImageView.setImageBitmap(backgroundBitmap);
        }
        final TextView verTextView = (TextView) findViewById(R.id.tv_entry_vername);
        verTextView.setText("版本：" + AppConfig.versionName);
        updateChecker = new UpdateChecker(this);
        // When a reset is due, the prompt counter goes back to 0 and the checker records that the
        // reset happened.
        if (updateChecker.needsPromptReset()) {
            AppPrefs.put("UPDATE_PROMPT_TIMES", 0).commit();
            updateChecker.savePromptReset();
        }

        // Skip the splash delay when the app is already running
        if (AppPrefs.getBoolean("isAppRunning")) {
            goToItemList();
        } else {
            // The flag is set before the delay is scheduled, so any later launch that finds it
            // still true goes straight to the item list.
            AppPrefs.put("isAppRunning", true).commit();

            // Runs the task after 3000 ms on the looper of the thread that runs onCreate, which is
            // the main thread.
            new Handler().postDelayed(new DelayedStartTask(this), 3000);

            File audioDir = Util.getAvaiableAppDataDirPerInternal(this, "audio");
            // The directory may be null when no internal location is available, and only an
            // existing directory is removed.
            if (audioDir != null && audioDir.exists()) {
                if (audioDir.isDirectory()) {
                    deleteRecursively(audioDir);
                }
            }
            a_2.c(this);
            a_2.d(this);
        }
    }

    private void runInBackground(final String dir) {
        Thread t = new Thread(new DeleteDirTask(this, dir));
        t.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        PageTracker.onPageStart(this, "entry page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        PageTracker.onPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps the bitmap from being recycled twice.
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                System.gc();
            }
        }
    }

    /**
     * finish() removes the entry screen, so pressing Back from the item list does not return here.
     */
    final void goToItemList() {
        startActivity(new Intent(this, ItemListActivity.class));
        finish();
    }

    /**
     * Deletes depth-first, because a directory cannot be deleted while it still holds entries. For
     * audio/a/x.mp3 the order is x.mp3, then a, then audio. A null listing is handled like an
     * empty one. Failed deletes are ignored, and a path that is neither a file nor a directory is
     * left alone.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                file.delete();
            }
        }
    }
}
