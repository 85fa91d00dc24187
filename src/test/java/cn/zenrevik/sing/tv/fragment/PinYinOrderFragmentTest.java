package cn.zenrevik.sing.tv.fragment;

import android.widget.ListView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: ordering by pinyin initials (song_pinYin_order of the song platform opens it). */
@RunWith(RobolectricTestRunner.class)
public class PinYinOrderFragmentTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void keysFindSingersAndSongsAndASingerOpensItsSongs() {
        tv.start(Screens.songPage(0));
        Screens.showing(tv, "热门歌手", "热门歌曲", "晴天的约定");
        final ListView songs = (ListView) tv.front().findViewById(R.id.lv_pin_yin_result_song);
        songs.setSelection(songs.getCount() - 1); // scrolled to the bottom, the next hot songs load
        tv.until("all 28 hot songs", new Tv.Condition() {
            @Override
            public boolean met() {
                return songs.getCount() == 28;
            }
        });

        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER"); // 9 WXYZ
        tv.press("DPAD_DOWN"); // its Z
        Screens.showing(tv, "Z", "搜索到歌手 2", "佐藤遥", "周子航", "搜索到歌曲 1", "追梦人生");
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_UP", "DPAD_CENTER"); // over the song, up to 周子航
        Screens.showing(tv, "歌手详情", "周子航", "海边的风", "风中的承诺", "一路向前", "/3首");
    }
}
