package cn.zenrevik.sing.tv.activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.sing.tv.Screens;
import host.Tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the splash, the welcome page on the first run only, then the home page from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void firstRunWelcomesAndLaterRunsGoStraightHome() {
        tv.start();
        assertTrue(tv.front() instanceof EntryActivity);
        assertTrue(tv.texts().contains("版本5.0.0.1"));
        awaitFront(WelcomeActivity.class);
        tv.press("DPAD_CENTER");
        awaitHome();

        // leave the update that the server offers, then the app through its exit dialog
        Screens.updateOffered(tv);
        tv.press("DPAD_CENTER", "BACK", "DPAD_CENTER");
        assertNull(tv.front());

        tv.start();
        assertTrue(tv.front() instanceof EntryActivity);
        tv.until("the home page", new Tv.Condition() {
            @Override
            public boolean met() {
                assertFalse(tv.front() instanceof WelcomeActivity);
                return tv.front() instanceof MainActivity;
            }
        });
        awaitHome();
    }

    private void awaitFront(final Class<?> type) {
        tv.until(type.getSimpleName(), new Tv.Condition() {
            @Override
            public boolean met() {
                return type.isInstance(tv.front());
            }
        });
    }

    /** The home page with the charts and the song list of the stand-in's catalog. */
    private void awaitHome() {
        awaitFront(MainActivity.class);
        Screens.showing(tv, "热歌榜", "国语金曲榜", "旅行路上");
    }
}
