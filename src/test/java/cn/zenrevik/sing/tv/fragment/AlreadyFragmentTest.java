package cn.zenrevik.sing.tv.fragment;

import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvQueue;

import host.Tv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: the ordered songs (main_already_list, or the badge in a page's header, opens them). */
@RunWith(RobolectricTestRunner.class)
public class AlreadyFragmentTest {
    private static final String[] SONGS = {"晴天的约定", "海边的风", "雨后彩虹", "夜空中的灯", "晚安城市", "城市之光", "风中的承诺", "一路向前"};

    @Rule
    public final Tv tv = new Tv();

    @Before
    public void emptyQueue() {
        DaoManager.getMtvDao().deleteAll();
        MtvQueue.setCurrent(null);
    }

    @Test
    public void movesASongToTheTopDeletesOneAndTurnsThePage() throws InterruptedException {
        for (int i = 0; i < SONGS.length; i++) {
            MtvQueue.add(new CompatMtv(null, String.valueOf(1001 + i), null, SONGS[i], "", true, true));
            Thread.sleep(2); // the queue is in the order the songs were added
        }
        tv.start(Screens.songPage(7));
        Screens.showing(tv, "已点歌曲", "1/2", SONGS[0], SONGS[6]);
        Screens.click(tv, R.id.next_page);
        Screens.showing(tv, "2/2", SONGS[7]);
        Screens.click(tv, R.id.pre_page);
        Screens.showing(tv, "1/2", SONGS[0]);
        Screens.focusOn(tv, R.id.already_list);
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER"); // the third song's top button
        assertEquals(SONGS[2], MtvQueue.listAll().get(0).name);
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // the delete button of the third row, now the second song
        assertTrue(names().startsWith(SONGS[2] + SONGS[0] + SONGS[3]));
        assertEquals(7, MtvQueue.count());
        Screens.showing(tv, "1/1", SONGS[7]);
        assertFalse(tv.texts().contains(SONGS[1]));
    }

    private static String names() {
        StringBuilder sb = new StringBuilder();
        for (CompatMtv mtv : MtvQueue.listAll()) {
            sb.append(mtv.name);
        }
        return sb.toString();
    }

    /** With nothing ordered, the page says so and sends the user to order songs; the header's badge counts them. */
    @Test
    public void anEmptyOrderLeadsToTheSongPlatform() {
        tv.start(Screens.songPage(7));
        Screens.showing(tv, "还没有点歌", "去点歌");
        tv.press("DPAD_CENTER");
        Screens.showing(tv, "点歌台", "晴天的约定");
        View badge = tv.front().findViewById(R.id.to_already_order);
        ViewGroup header = (ViewGroup) badge.getParent();
        header.removeView(badge); // the header's badge hidden and shown again
        header.addView(badge);
        MtvQueue.add(new CompatMtv(null, "1001", null, SONGS[0], "", true, true));
        tv.settle();
        assertEquals("1", Screens.badge(badge));
    }
}
