package cn.zenrevik.sing.tv.fragment;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvQueue;

import host.Tv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: ordering from the hot list of the song platform (main_song_order opens it). */
@RunWith(RobolectricTestRunner.class)
public class SongOrderFragmentTest {
    @Rule
    public final Tv tv = new Tv();

    @Before
    public void emptyQueue() {
        DaoManager.getMtvDao().deleteAll();
    }

    @Test
    public void addsASongOfTheHotListAndTurnsThePage() {
        tv.start(Screens.songPage(1));
        Screens.showing(tv, "1/5", "晴天的约定");
        tv.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER"); // into the list, onto 添加 of the first row
        assertEquals("晴天的约定", MtvQueue.listAll().get(0).name);
        assertEquals("添加歌曲成功：晴天的约定", Screens.toast());
        assertEquals("1", Screens.badge(tv.front().findViewById(R.id.to_already_order)));
        Screens.click(tv, R.id.next_page);
        Screens.showing(tv, "2/5", "风中的承诺");
    }

    /** A failed load shows the empty view; a reload that fails shows it again; once the network is back, a reload fills the list. */
    @Test
    public void failedLoadOffersAReloadThatWorks() {
        Screens.offline(true);
        tv.start(Screens.songPage(1));
        Screens.showing(tv, "数据加载失败", "重新加载");
        Screens.click(tv, R.id.empty_reload);
        assertTrue(tv.texts().contains("重新加载"));
        Screens.offline(false);
        System.setProperty("http.proxyPort", "1"); // the network is back, the servers not yet
        Screens.click(tv, R.id.empty_reload);
        Screens.showing(tv, "数据加载失败", "重新加载");
        Screens.offline(false);
        Screens.click(tv, R.id.empty_reload);
        Screens.showing(tv, "1/5", "晴天的约定");
    }
}
