package cn.zenrevik.sing.tv.activity;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.zenrevik.sing.FreshInstall;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.fragment.MiniDialogFragment;
import cn.zenrevik.sing.tv.widget.BadgeView;
import cn.zenrevik.sing.tv.widget.BaseVideoView;
import cn.zenrevik.sing.tv.widget.SystemVideoView;
import cn.zenrevik.sing.tv.widget.dialog.PlaySettingDialog;
import cn.zenrevik.sing.tv.widget.dialog.PlayVolumeDialog;
import host.Tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Singing (jobs 10 to 12): from a song list's row to the play screen, its controls and its mini windows. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    @Rule
    public final Tv tv = new Tv();
    /** The EventBus messages that go out, by their what. */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
    private long lastStart;

    @Subscribe
    public void onEvent(Message message) {
        events.add(message.what);
        if (message.what == 210) {
            lastStart = System.currentTimeMillis();
        }
    }

    /** The app's statics outlive a test in Robolectric's sandbox: each test starts with no orders, cache or settings. */
    @Before
    public void setUp() {
        FreshInstall.forgetSettings();
        DaoManager.getMtvDao().deleteAll();
        DaoManager.getLocalMtvDao().deleteAll();
        MtvQueue.setCurrent(null);
        File[] cached = VideoCacheMgr.getCacheDir().listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** A song sung from the hot list plays, its track switches, and at its end the ordered song follows with that track, then a hot one. */
    @Test
    public void singsFromHotListToTheNextSong() {
        platform(1);
        tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");  // 添加 of the second row
        tv.press("DPAD_UP", "DPAD_LEFT", "DPAD_CENTER");                    // 演唱 of the first row
        playing("晴天的约定", 0);
        assertTrue(tv.texts().contains("海边的风"));
        tv.press("DPAD_CENTER", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER");  // guide, bar, track button
        assertEquals(2, video().getAudioTrack());
        assertTrue(tv.texts().contains("以后自动播放伴唱"));
        assertTrue(events.contains(209));
        toTheEnd("海边的风");
        assertEquals(2, video().getAudioTrack());
        assertTrue(tv.texts().contains("暂无（将自动为你播放热门歌曲）"));
        toTheEnd(null);
    }

    /**
     * With the system decoder and caching chosen in the settings, songs stream through the proxy, which
     * starts them without stalling the screen, into the cache, and a cached song plays from there next time.
     */
    @Test
    public void cachesWhileSingingWithTheSystemDecoder() throws Exception {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "SYSDECODE_OPEN", true);  // as DecodeDialog stores it
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "PLAY_CACHE", true);      // as PlaySettingDialog stores it
        platform(1);
        tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_UP", "DPAD_LEFT", "DPAD_CENTER");
        playing("晴天的约定", 0);
        assertTrue(video() instanceof SystemVideoView);
        Uri proxied = ReflectionHelpers.getField(video(), "uri");
        assertEquals("127.0.0.1", proxied.getHost());
        InputStream in = new URL(proxied.toString()).openStream();  // as the player reads the stream
        while (in.read(new byte[8192]) != -1) {
        }
        in.close();
        final File cached = VideoCacheMgr.getVideoFile("1001", true);
        tv.until("the cached file", new Tv.Condition() {
            @Override
            public boolean met() {
                return cached.exists();
            }
        });
        tv.press("DPAD_CENTER", "DPAD_RIGHT");  // the guide, then Right twice: the next song
        int starts = started();
        long pressed = System.currentTimeMillis();
        tv.press("DPAD_RIGHT");
        playing("海边的风", starts);
        assertTrue(lastStart - pressed < 5000);
        assertEquals("127.0.0.1", ((Uri) ReflectionHelpers.getField(video(), "uri")).getHost());
        starts = started();
        tv.press("BACK", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER");  // exit prompt, 确定, 演唱 of the first row
        playing("晴天的约定", starts);
        assertEquals(Uri.fromFile(cached), ReflectionHelpers.getField(video(), "uri"));
    }

    /** The controls: pause and resume, play mode, seek, replay, next, the volume dialog and the settings window. */
    @Test
    public void controlsPlayback() {
        platform(1);
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        playing("晴天的约定", 0);
        tv.press("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");  // the guide, the bar, pause
        assertFalse(video().isPlaying());
        assertEquals(Arrays.asList(211, 1006), events.subList(events.size() - 2, events.size()));
        tv.press("DPAD_CENTER");
        assertTrue(video().isPlaying());
        assertEquals(Arrays.asList(210, 1006), events.subList(events.size() - 2, events.size()));
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");  // play mode
        assertTrue(tv.texts().contains("单曲循环"));
        toTheEnd("晴天的约定");
        touchProgress(0.5f);
        assertTrue(video().getPlayerCurrentPosition() >= Tv.VIDEO_MS / 2);
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");  // replay
        assertTrue(video().getPlayerCurrentPosition() < Tv.VIDEO_MS / 4);
        int starts = started();
        tv.press("DPAD_LEFT", "DPAD_CENTER");  // next
        playing(null, starts);
        assertEquals(1, progressTicks());  // the progress timer, stopped for the switch, repeats once per interval again
        tv.press("DPAD_UP", "DPAD_DOWN", "DPAD_RIGHT");  // the microphone's bar
        assertTrue(tv.dialog() instanceof PlayVolumeDialog);
        assertEquals(0.81f, (Float) ReflectionHelpers.getField(tv.front(), "micVolume"), 0.001f);
        afterIdle(8);
        assertEquals(null, tv.dialog());
        tv.press("DPAD_DOWN", "DPAD_UP", "DPAD_LEFT");  // the accompaniment's bar
        assertEquals(0.79f, PrefUtils.getFloat(tv.front(), "ACCOM_VOLUME", 0), 0.001f);
        afterIdle(8);
        assertEquals(null, tv.dialog());
        tv.press("DPAD_CENTER", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");  // 设置
        assertTrue(tv.dialog() instanceof PlaySettingDialog);
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");  // 边播边缓存: 开, 确定
        assertEquals(null, tv.dialog());
        assertTrue(PrefUtils.getBoolean(tv.front(), "PLAY_CACHE", false));
    }

    /**
     * A pause stays as asked: the P2P download's reports of running short pause the song once and of
     * plenty resume it once, however many queue; a song the user pauses at its start stays paused past
     * the timeout of the P2P attempt that preceded it.
     */
    @Test
    public void pausesOnceAndStaysPaused() {
        platform(1);
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        playing("晴天的约定", 0);
        PlayActivity play = (PlayActivity) tv.front();
        play.onProxyProgress(1024, 0);  // two reports before the first is handled
        play.onProxyProgress(1024, 0);
        tv.settle();
        assertFalse(video().isPlaying());
        play.onProxyProgress(100 << 20, 0);
        play.onProxyProgress(100 << 20, 0);
        tv.settle();
        assertTrue(video().isPlaying());
        tv.press("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");  // the guide, the bar, pause
        int starts = started();
        afterIdle(10);
        tv.pump(3000);
        assertFalse(video().isPlaying());
        assertEquals(starts, started());
    }

    /** The mini song platform and the mini ordered list over the video: songs ordered or sung there reach the player; Back closes them first. */
    @Test
    public void ordersAndSingsInMiniWindows() {
        platform(1);
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        playing("晴天的约定", 0);
        tv.press("DPAD_CENTER", "DPAD_CENTER");  // the guide, the bar
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");  // 点歌台
        assertTrue(tv.screen().contains("dialog: " + MiniDialogFragment.class.getName()));
        tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");  // 添加 of 海边的风
        assertEquals("海边的风", text(R.id.tvNextMtvName));
        View already = tv.front().findViewById(R.id.playback_already);
        assertEquals("2", ((BadgeView) ((ViewGroup) already.getParent()).getChildAt(1)).getText().toString());
        int starts = started();
        tv.press("DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");  // 演唱 of 雨后彩虹
        playing("雨后彩虹", starts);
        tv.press("BACK");
        assertEquals(null, tv.dialog());
        tv.press("DPAD_CENTER", "DPAD_LEFT", "DPAD_CENTER");  // the bar, 已点歌曲
        assertTrue(tv.texts().containsAll(Arrays.asList("已点歌曲", "海边的风", "雨后彩虹")));
        tv.press("BACK");
        assertEquals(null, tv.dialog());
        assertTrue(video().isPlaying());
    }

    /** An ordered song whose play URL can't be had is skipped with its message; so is one the player can't play, and a playable song follows. */
    @Test
    public void skipsSongsThatCannotPlay() throws InterruptedException {
        MtvQueue.add(new CompatMtv(null, "9999", null, "下架的歌", "无名", false, false));  // gone from the server since it was ordered
        Thread.sleep(2); // the queue is in the order the songs were added
        MtvQueue.add(new CompatMtv(null, "1002", null, "夜空中的灯", "林晓岚", false, false));
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://cdn.media.example/mv/1002.mkv"), new IOException("unplayable"));
        platform(7);
        tv.press("DPAD_CENTER");  // 演唱 of 下架的歌
        final boolean[] seen = new boolean[1];
        tv.until("its message, then a playable song", new Tv.Condition() {
            @Override
            public boolean met() {
                seen[0] |= tv.texts().contains("加载失败");
                return seen[0] && started() > 0 && video().isPlaying();
            }
        });
        assertFalse(Arrays.asList("下架的歌", "夜空中的灯").contains(text(R.id.tvCurrentMtvName)));
        assertEquals(0, MtvQueue.count());  // both ordered songs came up and were skipped
    }

    /** Without network the next song can't load: its message shows and the screen stays; a list can't start a song. */
    @Test
    public void staysWithoutNetwork() {
        platform(1);
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        playing("晴天的约定", 0);
        tv.press("DPAD_CENTER");  // the guide
        Screens.offline(true);
        tv.press("DPAD_RIGHT", "DPAD_RIGHT");  // the next song
        Screens.showing(tv, "网络连接异常");
        assertEquals(1, started());
        tv.press("BACK", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER");  // exit prompt, 确定, 演唱 of the first row
        assertTrue(tv.front() instanceof SongOrderPlatformActivity);
        assertTrue(tv.texts().contains("无网络"));
    }

    private void platform(int page) {
        EventBus.getDefault().register(this);
        tv.start(Screens.songPage(page));
        tv.settle();
    }

    /** How many times a song has started (each start posts 210). */
    private int started() {
        return Collections.frequency(events, 210);
    }

    /** Waits until the song of this name has started once more than the given count, and plays. */
    private void playing(final String name, final int starts) {
        tv.until(name + " playing", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.front() instanceof PlayActivity && started() > starts && video().isPlaying()
                        && (name == null || name.equals(text(R.id.tvCurrentMtvName)));
            }
        });
    }

    private String text(int id) {
        return ((TextView) tv.front().findViewById(id)).getText().toString();
    }

    private BaseVideoView video() {
        return (BaseVideoView) ((ViewGroup) tv.front().findViewById(R.id.videoView_layout)).getChildAt(0);
    }

    /** A touch at the end of the progress bar, as a finger does; then the song that follows (of this name, or any). */
    private void toTheEnd(String next) {
        int starts = started();
        touchProgress(0.99f);
        playing(next, starts);
    }

    /** The play screen's progress timer's messages waiting on the main looper. */
    private int progressTicks() {
        Object timer = ReflectionHelpers.getField(tv.front(), "progressTimer");
        int count = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            count += m.getTarget() == timer ? 1 : 0;
        }
        return count;
    }

    /** Lets this many seconds pass on the TV's clock at once. */
    private void afterIdle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        tv.settle();
    }

    /** A touch at this share of the progress bar. */
    private void touchProgress(float share) {
        SeekBar bar = (SeekBar) tv.front().findViewById(R.id.sbPlaybackProgessSeekBar);
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        tv.settle();
    }
}
