/*
 * Tests the home page against the content server: how it is filled, the focused tile's scaling,
 * the ordered-songs badge, the rotating banners and the tiles that open other pages. It also
 * covers the update, whose download ends in an installer intent, and the network dialog shown
 * offline. Key presses go through the Tv rule, and Tv.until waits for results, because loading and
 * banner timers run asynchronously.
 */
package cn.zenrevik.sing.tv.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.widget.dialog.NetworkDialog;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page (job 2), the update it offers (job 3), and the home page without network (job 20). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void homeIsFilledFromTheServerAndItsTilesOpenTheirPages() {
        // The ordered-song table survives earlier tests, so it is emptied first; the badge then
        // counts just the two songs added below, which gives "2".
        DaoManager.getMtvDao().deleteAll();
        MtvQueue.add(new CompatMtv(null, "1001", null, "晴天的约定", "林晓岚", true, true));
        MtvQueue.add(new CompatMtv(null, "1003", null, "海边的风", "周子航", true, true));
        Screens.home(tv);
        tv.press("DPAD_CENTER"); // 忽略
        Screens.showing(tv, "热歌榜", "国语金曲榜", "旅行路上"); // charts, song list
        assertEquals(1.15f, tv.front().findViewById(R.id.main_song_order).getScaleX(), 0.01f); // the focused tile grows by 30dp
        assertEquals("2", Screens.badge(tv.front().findViewById(R.id.main_already_list)));
        final ViewPager banners = (ViewPager) tv.front().findViewById(R.id.hot_viewPage);
        // The current banner is kept so the wait can detect the pager advancing on its own.
        final int page = banners.getCurrentItem();
        tv.until("the next banner", new Tv.Condition() {
            @Override
            public boolean met() {
                return banners.getCurrentItem() != page;
            }
        });

        Screens.click(tv, R.id.main_ranking2); // the second chart's tile
        Screens.showing(tv, "榜单详情", "国语金曲榜", "晴天的约定");
        tv.press("BACK");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size()); // started again, one phone server connection
        tv.until("the web page banner", new Tv.Condition() {
            @Override
            public boolean met() {
                // Banners alternate, so an odd item is taken as the web page banner, which the big
                // tile opens below.
                return banners.getCurrentItem() % 2 == 1; // 雨天听的歌, 意见反馈
            }
        });
        Screens.click(tv, R.id.main_big);
        assertTrue(tv.front() instanceof ExternalLinkActivity);
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() {
        Screens.home(tv);
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // 立即更新
        tv.until("the installer", new Tv.Condition() {
            @Override
            public boolean met() {
                // tv.outside() collects intents that leave the app; the download is done once the
                // first one appears, and that intent is checked as the installer.
                return !tv.outside().isEmpty();
            }
        });
        Intent installer = tv.outside().get(0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("_5002.apk"));
    }

    /** Offline, the network dialog shows; its reload stays until the network is back, then fills the page. */
    @Test
    public void withoutNetworkTheDialogReloadsOnceTheNetworkIsBack() {
        // The network goes first, before the page starts, so its very first load fails and shows
        // the network dialog.
        Screens.offline(true);
        tv.start(Screens.activity("MainActivity"));
        // The dialog comes from the failed load, so the looper is settled before checking it.
        tv.settle();
        assertTrue(tv.dialog() instanceof NetworkDialog);
        assertFalse(tv.texts().contains("热歌榜"));
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // 重新加载
        // Reloading while still offline keeps the dialog and only toasts the missing network.
        assertTrue(tv.dialog() instanceof NetworkDialog);
        assertEquals("无网络", Screens.toast());
        // Restoring the network also restarts the content server, so the second reload can fill
        // the page and close the dialog.
        Screens.offline(false);
        tv.press("DPAD_CENTER");
        Screens.showing(tv, "热歌榜", "国语金曲榜", "旅行路上");
        assertNull(tv.dialog());
    }
}
