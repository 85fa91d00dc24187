/*
 * Fills the play history with three songs, one of them played twice, then works the history page
 * with keys and clicks. It adds a row to the queue, deletes a row, adds all rows, and clears the
 * history through its confirm dialog, checking the texts shown, the toasts and both tables.
 */
package cn.zenrevik.sing.tv.fragment;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvHistoryHelper;
import cn.zenrevik.sing.tv.database.MtvQueue;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 14: the sing history (main_song_history or song_order_history opens it). */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    @Rule
    public final Tv tv = new Tv();

    private static CompatMtv song(String rid, String name) throws InterruptedException {
        Thread.sleep(2); // the history is newest first
        return new CompatMtv(null, rid, null, name, "林晓岚", true, true);
    }

    @Test
    public void addsDeletesAddsAllAndClearsTheHistory() throws InterruptedException {
        DaoManager.getMtvDao().deleteAll();
        DaoManager.getMtvHistoryDao().deleteAll();
        MtvHistoryHelper.addPlay(song("1001", "晴天的约定"));
        // The second play of 1001 shows as a single row with 唱了2次.
        MtvHistoryHelper.addPlay(song("1001", "晴天的约定"));
        MtvHistoryHelper.addPlay(song("1002", "夜空中的灯"));
        MtvHistoryHelper.addPlay(song("1023", "晚安城市"));
        tv.start(Screens.songPage(3));
        Screens.showing(tv, "最近唱过", "1/1", "晚安城市", "夜空中的灯", "晴天的约定", "唱了2次");
        Screens.focusOn(tv, R.id.history_listView);

        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // 添加 of the newest
        assertEquals("晚安城市", MtvQueue.listAll().get(0).name);
        assertEquals("添加歌曲成功：晚安城市", Screens.toast());
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // its 删除
        assertEquals(2, MtvHistoryHelper.count());
        // The table count drops at once, while the row's removal from the list is waited for.
        tv.until("the row gone", new Tv.Condition() {
            @Override
            public boolean met() {
                return !tv.texts().contains("晚安城市");
            }
        });

        Screens.click(tv, R.id.history_add_already);
        // Adding all appends the two remaining history songs to the one already queued, with 夜空中的灯
        // last.
        assertEquals(3, MtvQueue.count());
        assertEquals("夜空中的灯", MtvQueue.listAll().get(2).name);
        assertEquals("成功添加2首歌曲", Screens.toast());

        Screens.click(tv, R.id.history_remove_all);
        Screens.showing(tv, "确定要清空最近唱过吗？");
        Screens.click(tv, R.id.btPlayControllerExitOk); // 确定
        Screens.showing(tv, "还没有唱过歌");
        assertEquals("清空成功", Screens.toast());
        assertEquals(0, MtvHistoryHelper.count());
        // Clearing an empty history only shows a toast that the list is empty; no confirm dialog
        // opens.
        Screens.click(tv, R.id.history_remove_all);
        assertEquals("列表已经为空！", Screens.toast());
        assertFalse(tv.texts().contains("确定要清空最近唱过吗？"));
    }
}
