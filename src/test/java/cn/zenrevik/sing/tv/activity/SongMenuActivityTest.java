/*
 * Opens the song-list screen and waits until its recycler shows three lists with one of them
 * focused. It then opens the second list with keys and checks its detail page.
 */
package cn.zenrevik.sing.tv.activity;

import android.support.v7.widget.RecyclerView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the song lists (main_topic opens them), and a list's songs. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuActivityTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void aSongListOpensItsSongs() {
        tv.start(Screens.activity("SongMenuActivity"));
        final RecyclerView lists = (RecyclerView) tv.front().findViewById(R.id.song_menu_recycle);
        // The key presses below need the lists loaded and one of them focused, so the test waits
        // for both.
        tv.until("the three song lists", new Tv.Condition() {
            @Override
            public boolean met() {
                return lists.getChildCount() == 3 && lists.getFocusedChild() != null;
            }
        });
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // the second list
        Screens.showing(tv, "歌单详情", "旅行路上", "一路向前", "海边的风", "追梦人生", "星河漫步", "远方", "/5首");
    }
}
