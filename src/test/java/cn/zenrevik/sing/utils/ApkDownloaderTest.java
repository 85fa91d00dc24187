/*
 * Checks, with the content server answering the downloads, that ApkDownloader starts the installer
 * for a finished APK and not after a failed one.
 */
package cn.zenrevik.sing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;

import host.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

    /**
     * Polls every 10 ms, idling the main looper so that posted callbacks run, until an activity
     * start is recorded or ms pass; null means nothing was started in time.
     */
    private static Intent installerAfter(ShadowActivity activity, long ms) throws InterruptedException {
        Intent started = null;
        for (long end = System.currentTimeMillis() + ms; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = activity.getNextStartedActivity();
        }
        return started;
    }

    /** The installer opens the downloaded APK, and doesn't open after a failed download, whose dialog Back closes. */
    @Test
    public void installsOnlyAFinishedDownload() throws Exception {
        ContentServer.start();
        DirectoryManager.init(new AppDirectories("kwsing"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new ApkDownloader(activity, "http://tv.example/apk/kwsing_5002.apk", "5002").startDownload();
        Intent installer = installerAfter(shadowOf(activity), 10000);
        // The installer's data points at the saved file, whose name is not the URL's file name.
        assertTrue(installer.getData().getPath().endsWith("/DalteNix_5002.apk"));

        // The server has no such file and answers 404, so no installer may start within a second,
        // and a failure dialog is left showing for Back to close.
        new ApkDownloader(activity, "http://tv.example/apk/missing.apk", "5003").startDownload();
        assertNull(installerAfter(shadowOf(activity), 1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
