/*
 * Sets up recordings as database rows with small files in the record directory. It then plays,
 * seeks and deletes one on the 我的作品 page, and checks that the empty page leads to ordering songs.
 * Progress is read from the row's time text, and the seek is a touch on the row's SeekBar.
 */
package cn.zenrevik.sing.tv.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.KSingLocalRecordHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import host.Tv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 17: my recordings (main_user_center opens them). */
@RunWith(RobolectricTestRunner.class)
public class MyProductFragmentTest {
    @Rule
    public final Tv tv = new Tv();

    @Before
    public void noRecordings() {
        // Only the recordings table is cleared, so each test sees exactly the rows it inserts.
        DaoManager.getLocalRecordDao().deleteAll();
    }

    /**
     * Saves a row for the recording and writes 1024 zero bytes at the path built from its time and
     * rid. It returns that file so a test can check that it was deleted.
     */
    private static File record(String rid, String name, long time) throws IOException {
        KSingLocalRecord record = new KSingLocalRecord();
        record.rid = rid;
        record.name = name;
        record.artistName = "林晓岚";
        record.compoundTime = time;
        record.duration = 0L; // a length the review could not read
        record.file = new File(DirectoryManager.getDir(AppDirectories.recordKey),
                KSingLocalRecord.getComposeProductName(time, rid)).getPath();
        Files.write(new File(record.file).toPath(), new byte[1024]);
        KSingLocalRecordHelper.insert(record);
        return new File(record.file);
    }

    @Test
    public void playsARecordingSeeksItAndDeletesIt() throws IOException {
        // Compose times of 2000 and 1000 put 夜空中的灯 first, as the newest.
        File newest = record("1002", "夜空中的灯", 2000);
        record("1001", "晴天的约定", 1000);
        tv.start(Screens.songPage(8));
        Screens.showing(tv, "我的作品", "1/1", "夜空中的灯", "晴天的约定");
        Screens.focusOn(tv, R.id.myProductProgressListView);

        tv.press("DPAD_CENTER"); // play the newest
        View row = ((ListView) tv.front().findViewById(R.id.myProductProgressListView)).getChildAt(0);
        final TextView time = (TextView) row.findViewById(R.id.myProductProgressTime);
        tv.until("the recording playing", new Tv.Condition() {
            @Override
            public boolean met() {
                // Playback has started once the row shows a time between 1 and 9 seconds against a
                // 10-second total.
                return time.isShown() && time.getText().toString().matches("00:0[1-9]/00:10");
            }
        });
        SeekBar bar = (SeekBar) row.findViewById(R.id.myProductSeekbar);
        long now = SystemClock.uptimeMillis();
        // A tap at 80% of the bar's width asks for 8 s of the 10; a down and an up at the same
        // point make the tap.
        float x = bar.getWidth() * 0.8f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        tv.until("the recording from 8 s on", new Tv.Condition() {
            @Override
            public boolean met() {
                // 08, 09 or 10 seconds are all accepted, since playback may run past the seek
                // point before the check.
                return time.getText().toString().matches("00:(0[89]|10)/00:10");
            }
        });
        tv.until("the row closed at the recording's end", new Tv.Condition() {
            @Override
            public boolean met() {
                // The time text is hidden once playback reaches the end.
                return !time.isShown();
            }
        });

        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // its delete button
        Screens.showing(tv, "确定删除该作品？");
        Screens.click(tv, R.id.btPlayControllerExitCancel); // 确定
        Screens.showing(tv, "晴天的约定");
        assertFalse(tv.texts().contains("夜空中的灯"));
        // The deletion removes the row from the list, the database record and the file.
        assertEquals(1, KSingLocalRecordHelper.count());
        assertFalse(newest.exists());
    }

    /** With no recordings, the page says so and sends the user to order songs. */
    @Test
    public void noRecordingsLeadToTheSongPlatform() {
        // With the table empty, the page shows its empty view, and the center key presses 去点歌.
        tv.start(Screens.songPage(8));
        Screens.showing(tv, "还没有作品", "去点歌");
        tv.press("DPAD_CENTER");
        Screens.showing(tv, "点歌台", "晴天的约定");
    }
}
