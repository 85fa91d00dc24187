package cn.zenrevik.sing.tv.fragment;

import cn.zenrevik.sing.FreshInstall;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvQueue;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 6: ordering by singer (song_star_order of the song platform opens it). */
@RunWith(RobolectricTestRunner.class)
public class SingerOrderFragmentTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void aCategoryAndALetterNarrowTheSingersAndASingerOpensItsSongs() {
        tv.start(Screens.songPage(5));
        Screens.showing(tv, "林晓岚", "周子航", "阿龙");
        tv.press("DPAD_DOWN", "DPAD_DOWN"); // 港台女歌手
        Screens.showing(tv, "林晓岚", "苏菲");
        assertFalse(tv.texts().contains("周子航"));
        tv.press("DPAD_RIGHT", "DPAD_UP", "DPAD_CENTER"); // the letter switcher over the singers
        tv.press("DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER"); // L
        Screens.showing(tv, "L", "林晓岚");
        assertFalse(tv.texts().contains("苏菲"));
        tv.press("DPAD_DOWN", "DPAD_CENTER");
        Screens.showing(tv, "歌手详情", "林晓岚", "晴天的约定", "夜空中的灯", "晚安城市", "/3首");
    }

    /** A failed load empties the grid and says so. */
    @Test
    public void aFailedLoadEmptiesTheSingers() {
        tv.start(Screens.songPage(5));
        Screens.showing(tv, "林晓岚", "周子航");
        Screens.offline(true);
        tv.press("DPAD_DOWN"); // 港台男歌手
        Screens.showing(tv, "暂无歌手");
        assertFalse(tv.texts().contains("周子航"));
    }

    /** In the mini window over a song (job 12), back from a singer's songs, a letter leaves the focus on its switcher. */
    @Test
    public void inTheMiniWindowALetterLeavesTheFocusOnItsSwitcher() {
        FreshInstall.forgetSettings(); // the app's statics and database outlive a test: no orders, the guide shows
        DaoManager.getMtvDao().deleteAll();
        MtvQueue.setCurrent(null);
        tv.start(Screens.songPage(1));
        Screens.showing(tv, "晴天的约定");
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // 演唱 of the first row
        Screens.showing(tv, "暂无（将自动为你播放热门歌曲）");
        tv.press("DPAD_CENTER", "DPAD_CENTER"); // the guide, the bar
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER"); // 点歌台
        tv.press("DPAD_DOWN", "DPAD_CENTER"); // its 歌手点歌
        Screens.showing(tv, "热门歌手", "阿龙");
        tv.press("DPAD_DOWN"); // onto the tabs: 热门歌手, or from there 港台男歌手
        if (tv.focused().getId() == R.id.singer_order_hot_tab) {
            tv.press("DPAD_DOWN");
        }
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // the first of 港台男歌手
        Screens.showing(tv, "风中的承诺", "3首作品");
        tv.press("BACK", "DPAD_UP", "DPAD_CENTER"); // back to the singers, the letter switcher
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER"); // Z, 4 keys a row here
        Screens.showing(tv, "Z", "周子航");
        assertEquals(R.id.keyboard_switcher, tv.focused().getId());
    }
}
