/*
 * Exercises the song queue and the play history without a screen. MtvQueue adds, reorders, removes
 * and picks songs, and MtvHistoryHelper counts plays. Messages on the default EventBus are
 * recorded here by their what codes. Each test starts from empty tables and no current song.
 */
package cn.zenrevik.sing.tv.database;

import android.os.Looper;
import android.os.Message;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;

import java.util.ArrayList;
import java.util.List;

import host.ContentServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MtvQueueTest {
    /**
     * Holds the what of each Message received between setUp and tearDown, in arrival order.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Message msg) {
        events.add(msg.what);
    }

    @Before
    public void setUp() {
        // Clearing the queue, the history and the current song first means each test's counts and
        // orders depend only on its own calls.
        DaoManager.getMtvDao().deleteAll();
        DaoManager.getMtvHistoryDao().deleteAll();
        MtvQueue.setCurrent(null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static CompatMtv song(String rid) throws InterruptedException {
        Thread.sleep(2); // queue order is by the time a song was added
        return new CompatMtv(null, rid, null, "song " + rid, "singer", true, true);
    }

    /**
     * Joins the rids in list order, so a whole queue order can be checked as one string such as
     * cab.
     */
    private static String rids(List<CompatMtv> list) {
        StringBuilder sb = new StringBuilder();
        for (CompatMtv mtv : list) {
            sb.append(mtv.getRid());
        }
        return sb.toString();
    }

    @Test
    public void addRemoveAndReorder() throws Exception {
        assertTrue(MtvQueue.add(song("a")) && MtvQueue.add(song("b")) && MtvQueue.add(song("c")));
        assertEquals("abc", rids(MtvQueue.listAll()));
        List<CompatMtv> all = MtvQueue.listAll();
        // With false, the song moves to the front: c goes from third to first, giving cab.
        MtvQueue.reorder(all.get(2), false);
        assertEquals("cab", rids(MtvQueue.listAll()));
        MtvQueue.setCurrent(all.get(2));
        // With true and c current at the front, b is placed right after the current song, giving
        // cba.
        MtvQueue.reorder(all.get(1), true);
        assertEquals("cba", rids(MtvQueue.listAll()));
        MtvQueue.remove(all.get(2));
        assertEquals(2, MtvQueue.count());
        // listPage(2, 1) is the second page of size one: of ba that is a, and reading a page
        // leaves the count at 2.
        assertEquals("a", rids(MtvQueue.listPage(2, 1)));
        assertEquals(2, MtvQueue.count());
        assertEquals(6, events.size());
        assertEquals(Integer.valueOf(1001), events.get(5));
    }

    @Test
    public void pickNextRepeatsOrAdvancesAndFallsBackToHotSongs() throws Exception {
        MtvQueue.add(song("a"));
        MtvQueue.add(song("b"));
        MtvQueue.add(song("c"));
        MtvQueue.setCurrent(MtvQueue.listAll().get(2));
        // Mode 2 returns the current song c again. Mode 0 then drops c from the queue into the
        // history and returns the head, a.
        assertEquals("c", MtvQueue.pickNext(2).getRid());
        assertEquals("a", MtvQueue.pickNext(0).getRid());
        assertEquals("ab", rids(MtvQueue.listAll()));
        assertEquals("c", MtvHistoryHelper.queryAll().get(0).getRid());
        assertEquals("b", MtvQueue.pickNext(0).getRid());

        ContentServer.start();
        MtvQueue.loadCache();
        long end = System.currentTimeMillis() + 10000;
        CompatMtv hot = null;
        while (hot == null && System.currentTimeMillis() < end) {
            // Each round runs the main looper's pending work so the hot-song load can finish.
            // randomPick throws NullPointerException until it has, and the loop gives up after 10
            // seconds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                hot = MtvQueue.randomPick();
            } catch (NullPointerException notYetLoaded) {
                Thread.sleep(5);
            }
        }
        assertNotNull(hot);
        // Dropping b empties the queue, so the next song comes from the hot songs, whose rids are
        // 10 followed by two digits; the history then holds c, a and b.
        CompatMtv next = MtvQueue.pickNext(0);
        assertTrue(next.getRid().matches("10\\d\\d"));
        assertEquals(0, MtvQueue.count());
        assertEquals(3, MtvHistoryHelper.count());
    }

    /** The next song asked for before the hot songs have loaded: the one ordered song goes, and none stays current. */
    @Test
    public void pickNextBeforeTheHotSongsLoadLeavesNoCurrent() throws Exception {
        // Setting the static cache field to null by reflection leaves no hot songs, whatever an
        // earlier test loaded.
        ReflectionHelpers.setStaticField(MtvQueue.class, "cache", null);
        MtvQueue.add(song("a"));
        MtvQueue.setCurrent(MtvQueue.listAll().get(0));
        assertNull(MtvQueue.pickNext(0));
        assertNull(MtvQueue.getCurrent());
        assertEquals(0, MtvQueue.count());
    }

    @Test
    public void historyCountsPlaysAndPostsEachChange() throws Exception {
        MtvHistoryHelper.addPlay(song("a"));
        MtvHistoryHelper.addPlay(song("b"));
        MtvHistoryHelper.addPlay(song("a"));
        List<MtvHistory> page = MtvHistoryHelper.queryPage(1, 1);
        assertEquals("a", page.get(0).getRid());
        // Playing a twice makes one history row with count 2, and it comes first, so there are two
        // rows in all.
        assertEquals(Integer.valueOf(2), page.get(0).getCount());
        assertEquals(2, MtvHistoryHelper.count());

        assertTrue(MtvHistoryHelper.moveOldestToLocal());
        assertEquals(2, MtvQueue.count());

        assertTrue(MtvHistoryHelper.delete(page.get(0)));
        assertFalse(MtvHistoryHelper.delete(page.get(0)));
        assertTrue(MtvHistoryHelper.clearAll());
        assertEquals(0, MtvHistoryHelper.count());
        // Six messages for seven calls: 1002 for history changes and 1001 where moveOldestToLocal
        // filled the queue; the second, failing delete posts none.
        assertEquals("[1002, 1002, 1002, 1001, 1002, 1002]", events.toString());
    }
}
