package cn.zenrevik.sing.tv.activity;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.widget.dialog.NetworkDialog;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: the charts (main_ranking3 opens them), and a chart's songs; job 20 on this page. */
@RunWith(RobolectricTestRunner.class)
public class SongRankingActivityTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void aFocusedChartShowsItsTopThreeAndOpensItsSongs() {
        tv.start(Screens.activity("SongRankingActivity"));
        Screens.showing(tv, "热门榜单", "1.晴天的约定", "2.海边的风", "3.雨后彩虹", "国语金曲榜", "粤语榜");
        tv.press("DPAD_RIGHT"); // 国语金曲榜
        Screens.showing(tv, "热歌榜", "1.晴天的约定");
        tv.press("DPAD_CENTER");
        Screens.showing(tv, "榜单详情", "国语金曲榜", "1/3", "晴天的约定", "风中的承诺", "/16首");
        Screens.click(tv, R.id.next_page);
        Screens.showing(tv, "2/3", "一路向前");
    }

    @Test
    public void withoutNetworkTheDialogReloadsTheChartsOnceTheNetworkIsBack() {
        Screens.offline(true);
        tv.start(Screens.activity("SongRankingActivity"));
        tv.settle();
        assertTrue(tv.dialog() instanceof NetworkDialog);
        assertFalse(tv.texts().contains("粤语榜"));
        Screens.offline(false);
        Screens.click(tv, R.id.network_reload);
        Screens.showing(tv, "1.晴天的约定", "国语金曲榜", "粤语榜");
        assertNull(tv.dialog());
    }
}
