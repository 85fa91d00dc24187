/*
 * Drives the settings screen under Robolectric through the Tv rule. Each test starts
 * SettingActivity, clicks items by view id through Screens, and then checks the texts shown, the
 * saved preferences, a cache file on disk or the dialog on top. The @After step sets both playback
 * preferences back to false.
 */
package cn.zenrevik.sing.tv.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.widget.dialog.QrCode4PhoneDialog;
import cn.zenrevik.sing.tv.widget.dialog.UserFeedbackDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import host.Tv;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 18: the settings (main_setting opens them). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Starts activities, sends key presses and waits for conditions; every test goes through this
     * one instance.
     */
    @Rule
    public final Tv tv = new Tv();

    /** The app keeps its settings across the tests of a run: the next test plays as before. */
    @After
    public void defaultSettings() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "SYSDECODE_OPEN", false);
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "PLAY_CACHE", false);
    }

    @Test
    public void theDecoderAndPlaySettingsAreKept() {
        // Opens the decode dialog, chooses its open option and submits it; the choice must reach
        // the SYSDECODE_OPEN preference, which is read through the front activity.
        tv.start(Screens.activity("SettingActivity"));
        Screens.click(tv, R.id.setting_decode);
        Screens.showing(tv, "系统解码", "软件解码");
        Screens.click(tv, R.id.decode_open);
        Screens.click(tv, R.id.decode_submit);
        assertTrue(PrefUtils.getBoolean(tv.front(), "SYSDECODE_OPEN", false));

        Screens.click(tv, R.id.setting_play);
        Screens.showing(tv, "边播边缓存");
        Screens.click(tv, R.id.setting_cache_open);
        Screens.click(tv, R.id.play_setting_submit);
        // Submitting the play settings closes the dialog, so nothing is left on top.
        assertNull(tv.dialog());
        assertTrue(PrefUtils.getBoolean(tv.front(), "PLAY_CACHE", false));
    }

    @Test
    public void theCacheManagerClearsTheVideoCache() throws IOException {
        // A 4096-byte file is placed in the video cache directory before the screen opens, so
        // clearing has something to delete.
        File video = new File(VideoCacheMgr.getCacheDir(), "1001.mp4");
        Files.write(video.toPath(), new byte[4096]);
        tv.start(Screens.activity("SettingActivity"));
        Screens.click(tv, R.id.setting_cache);
        Screens.showing(tv, "缓存管理", "还没缓存歌曲，可用空间充裕，可不清理");
        tv.press("DPAD_CENTER"); // 清理缓存
        // The file is checked only after the success toast appears, because the clearing is waited
        // for rather than assumed done on the key press.
        tv.until("the cache cleared", new Tv.Condition() {
            @Override
            public boolean met() {
                return "缓存清理成功！".equals(Screens.toast());
            }
        });
        assertFalse(video.exists());
    }

    @Test
    public void helpFeedbackAndThePhoneConnectionShow() {
        tv.start(Screens.activity("SettingActivity"));
        Screens.click(tv, R.id.setting_MicHelp);
        ViewPager pages = (ViewPager) tv.dialog().findViewById(R.id.vpMicrophoneHelp);
        tv.press("DPAD_RIGHT");
        // One DPAD_RIGHT turns the help pager from page 0 to page 1.
        assertEquals(1, pages.getCurrentItem());
        Drawable first = ((ImageView) tv.dialog().findViewById(R.id.ivGuide1)).getDrawable(); // still attached: a swipe back draws it
        // A null drawable also passes; a drawable that is set must still hold a bitmap that has
        // not been recycled.
        assertTrue(first == null || !((BitmapDrawable) first).getBitmap().isRecycled());
        // BACK closes each dialog before the next item is clicked, so tv.dialog() then returns the
        // new one.
        tv.press("BACK");
        Screens.click(tv, R.id.setting_feedback);
        assertTrue(tv.dialog() instanceof UserFeedbackDialog);
        tv.press("BACK");
        Screens.click(tv, R.id.setting_QrCode4Phone);
        assertTrue(tv.dialog() instanceof QrCode4PhoneDialog);
        // The joined texts must hold either the phone-connection line, with a dotted address and
        // port 8384, or the no-network line, whichever the network state yields.
        assertTrue(tv.texts().toString().matches(".*(手机扫码或输入地址连接：[0-9.]+:8384|未连接网络，手机无法连接).*"));
    }
}
