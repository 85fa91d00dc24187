package cn.zenrevik.sing.tv.activity;

import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.widget.dialog.UpdateDialog;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 21: Back on the home page, and Back while singing, ask before leaving. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void backOnTheHomePageAsksBeforeEndingTheApp() {
        tv.start(Screens.activity("MainActivity"));
        tv.until("the update dialog", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.dialog() instanceof UpdateDialog;
            }
        });
        tv.press("DPAD_CENTER", "BACK"); // 忽略 the update
        Screens.showing(tv, "确定要退出K歌吗？");
        Screens.click(tv, R.id.btExitDialogCancel);
        assertNull(tv.dialog());
        assertTrue(tv.front() instanceof MainActivity);
        tv.press("BACK");
        Screens.click(tv, R.id.btExitDialogOk);
        assertNull(tv.front());
    }

    @Test
    public void backWhileSingingAsksBeforeLeavingThePlayer() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "PLAY_GUIDE_INTERNAL", true); // the guide was seen
        tv.start(Screens.activity("PlayActivity").putExtra("mtv",
                new CompatMtv(null, "1001", null, "晴天的约定", "林晓岚", true, true)));
        Screens.showing(tv, "晴天的约定");
        tv.press("BACK");
        Screens.showing(tv, "您确定要退出演唱么？");
        Screens.click(tv, R.id.btPlayControllerExitOk); // 取消
        assertNull(tv.dialog());
        assertTrue(tv.front() instanceof PlayActivity);
        tv.press("BACK");
        Screens.click(tv, R.id.btPlayControllerExitCancel); // 确定
        assertNull(tv.front());
    }
}
