package cn.zenrevik.sing.tv.fragment;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: ordering by language (song_language_order of the song platform opens it). */
@RunWith(RobolectricTestRunner.class)
public class LanguageOrderFragmentTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void aLanguageTabListsItsSongsSevenAPage() {
        tv.start(Screens.songPage(4));
        Screens.showing(tv, "国语", "1/3", "晴天的约定", "风中的承诺"); // the 1st and 7th of 16
        Screens.click(tv, R.id.next_page);
        Screens.showing(tv, "2/3", "一路向前");
        tv.press("DPAD_DOWN"); // 粤语
        Screens.showing(tv, "1/1", "旧日情怀", "港湾夜色", "细雨", "春风十里路");
    }

    /** Before a page has loaded there is no next page; once the network is back, 上一页 loads the first. */
    @Test
    public void noPageFollowsAFailedLoad() {
        Screens.offline(true);
        tv.start(Screens.songPage(4));
        tv.settle();
        Screens.click(tv, R.id.next_page);
        Screens.click(tv, R.id.next_page);
        Screens.offline(false);
        Screens.click(tv, R.id.pre_page);
        Screens.showing(tv, "国语", "1/3", "晴天的约定");
    }
}
