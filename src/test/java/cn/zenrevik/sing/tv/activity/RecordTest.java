package cn.zenrevik.sing.tv.activity;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.FreshInstall;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.widget.BaseVideoView;
import cn.zenrevik.sing.tv.widget.dialog.DownLoadDialog;
import cn.zenrevik.sing.tv.widget.dialog.record.RecordReviewDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.Tv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Rule
    public final Tv tv = new Tv();

    /** The video cache, the preferences and the song order live in the app's statics, which outlive a test: each test starts and ends with them new. */
    @Before
    @After
    public void firstRun() {
        for (File file : VideoCacheMgr.getCacheDir().listFiles()) {
            file.delete();
        }
        FreshInstall.forgetSettings();
        DaoManager.getMtvDao().deleteAll();
        MtvQueue.setCurrent(null);
    }

    /** Job 15: with the play setting on, a song's MV and accompaniment download first, then its video plays and the microphone is recorded with it; pause pauses both. */
    @Test
    public void recordsTheMicrophoneOverTheDownloadedSong() throws Exception {
        tv.start(Screens.activity("SettingActivity"));
        tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER");
        tv.press("DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        openHotList();
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        growing();
        Dialog download = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            download = dialog instanceof DownLoadDialog ? dialog : download;
        }
        assertEquals("100%", ((TextView) download.findViewById(R.id.download_progress)).getText().toString());
        assertFalse(download.isShowing());
        assertEquals(256 * 1024, VideoCacheMgr.getVideoFile("1001", true).length());
        assertTrue(VideoCacheMgr.getBackupFile("1001").length() > 0);

        // the play guide goes, the controller shows, pause
        tv.press("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        assertFalse(playing());
        long paused = take().length();
        tv.pump(1000);
        assertEquals(paused, take().length());
        // recorded from the moment the video started: as long as it has played
        String played = ((TextView) tv.front().findViewById(R.id.tvPlaybackCurrentTime)).getText().toString();
        assertEquals(Integer.parseInt(played.substring(3)), paused / 88200.0, 1.5);
        tv.press("DPAD_CENTER");
        growing();
    }

    /** Job 16, and where 17 starts: at the song's end the take plays back with the accompaniment at the levels of the two bars; cancel deletes it and goes on to the next song, save mixes it into an .m4a that My recordings lists. */
    @Test
    public void reviewedTakeIsCancelledOrSavedToMyRecordings() {
        openHotList();
        recordEverySong();
        tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_UP", "DPAD_LEFT", "DPAD_CENTER");
        growing();
        final RecordReviewDialog review = singToTheEnd();
        assertTrue(tv.texts().contains("晴天的约定"));
        assertEquals(80, ((SeekBar) review.findViewById(R.id.save_record_singer_volume_seekbar)).getProgress());
        assertEquals(80, ((SeekBar) review.findViewById(R.id.save_record_accompany_volume_seekbar)).getProgress());
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertFalse(review.isShowing());

        growing();
        assertTrue(tv.texts().contains("海边的风"));
        singToTheEnd();
        tv.press("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT");
        assertEquals(75, ((SeekBar) review.findViewById(R.id.save_record_singer_volume_seekbar)).getProgress());
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        tv.until("the take in My recordings", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.front() instanceof SongOrderPlatformActivity && tv.texts().contains("海边的风");
            }
        });
        assertTrue(tv.texts().contains("我的作品"));
        assertEquals("保存成功", Screens.toast());
        assertFalse(take().exists());
        File[] saved = take().getParentFile().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("1003_") && saved[0].getName().endsWith(".m4a"));
    }

    /** A take whose accompaniment has gone from the cache before it is saved: the save fails with its message, keeps the take, and My recordings opens. */
    @Test
    public void takeWithoutItsAccompanimentFailsToSave() {
        openHotList();
        recordEverySong();
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        growing();
        assertTrue(VideoCacheMgr.getBackupFile("1001").delete());
        singToTheEnd();
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");  // 保存
        tv.until("the failure", new Tv.Condition() {
            @Override
            public boolean met() {
                return "保存失败：-101".equals(Screens.toast()) && tv.front() instanceof SongOrderPlatformActivity;
            }
        });
        assertTrue(take().exists());
    }

    /** Recording needs free space (else its prompt) and the song's accompaniment (else the 103 prompt, after which the song plays on unrecorded). */
    @Test
    public void recordingNeedsSpaceAndAnAccompaniment() {
        openHotList();
        recordEverySong();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 0, 0);
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(tv.texts().contains("缓存空间不足，无法录制，建议清理缓存空间"));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
        tv.start(Screens.songPage(5));
        Screens.showing(tv, "周子航"); // the singers
        tv.press("DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        Screens.showing(tv, "一路向前", "/3首"); // the singer's songs and their count
        tv.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        Screens.showing(tv, "该歌曲暂无伴奏资源，无法录制"); // the 103 prompt
        tv.press("DPAD_CENTER");
        tv.until("the song", new Tv.Condition() {
            @Override
            public boolean met() {
                return playing();
            }
        });
        assertFalse(take().exists());
    }

    /** A download that fails says so; Back during a download asks, then cancels it and keeps the part for later; neither records. */
    @Test
    public void failedOrCancelledDownloadRecordsNothing() throws Exception {
        openHotList();
        recordEverySong();
        // a part left longer than the MV: the server can't go on from its end
        Files.write(VideoCacheMgr.getKwFile("1001").toPath(), new byte[300 * 1024]);
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        tv.until("the failure", new Tv.Condition() {
            @Override
            public boolean met() {
                return "下载失败".equals(Screens.toast());
            }
        });
        assertFalse(tv.dialog() instanceof DownLoadDialog);

        openHotList();
        tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(tv.dialog() instanceof DownLoadDialog);
        tv.press("BACK");
        assertTrue(tv.texts().contains("确认退出下载"));
        tv.press("DPAD_CENTER");
        tv.until("the download to stop", new Tv.Condition() {
            @Override
            public boolean met() {
                return !(tv.dialog() instanceof DownLoadDialog);
            }
        });
        assertFalse(VideoCacheMgr.getVideoFile("1003", true).exists());
        assertTrue(VideoCacheMgr.getKwFile("1003").length() > 0);
        assertFalse(take().exists());
    }

    private void openHotList() {
        tv.start(Screens.songPage(1));
        Screens.showing(tv, "海边的风"); // the hot list
    }

    /** The play setting that records every song. */
    private static void recordEverySong() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "PLAY_RECORD", true);
    }

    /** The take: the microphone's raw PCM, 16-bit mono at 44.1 kHz. */
    private static File take() {
        return DirectoryManager.getFile(AppDirectories.recordKey, "record.raw");
    }

    private void growing() {
        final long before = take().length();
        tv.until("the take to grow", new Tv.Condition() {
            @Override
            public boolean met() {
                return take().length() > before;
            }
        });
    }

    private boolean playing() {
        ViewGroup videos = (ViewGroup) tv.front().findViewById(R.id.videoView_layout);
        return ((BaseVideoView) videos.getChildAt(0)).isPlaying();
    }

    /** The song plays on to its end (its clock runs ahead), and the take's review opens. */
    private RecordReviewDialog singToTheEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Tv.VIDEO_MS));
        tv.until("the review", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.dialog() instanceof RecordReviewDialog;
            }
        });
        return (RecordReviewDialog) tv.dialog();
    }
}
