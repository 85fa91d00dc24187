/*
 * Tests DecodeRawPlayer's review playback, which plays a raw voice recording together with a
 * decoded accompaniment and reports positions to a listener. review() writes a mono 44.1 kHz voice
 * recording, builds the player, collects every reported position, sets the accompaniment path,
 * then requires prepare and play to return 0. Idling the main looper runs its queued tasks before
 * the positions are checked. The tests cover playing to completion with rising positions, an
 * accompaniment that cannot be decoded, and pause and play pressed together leaving a single
 * decoding thread.
 */
package cn.zenrevik.sing.service.media;

import android.app.Application;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.sing.logic.TestAudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecodeRawPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Long> positions = new ArrayList<Long>();

    /**
     * The voice is a 1 kHz sine at quarter scale; 1.5 s gives 66150 frames, or 132300 bytes.
     */
    private DecodeRawPlayer review(File accompaniment, double voiceSeconds) throws Exception {
        File voice = TestAudio.write(folder.newFile("record.raw"),
                TestAudio.sine(voiceSeconds, 44100, 1, 1000, 0.25));
        DecodeRawPlayer player = new DecodeRawPlayer(-1L, 0, 0);
        player.setPositionChangedListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(long position) {
                positions.add(position);
            }
        });
        player.setDecodePath(accompaniment.getPath());
        assertEquals(0, player.prepare(voice.getPath()));
        assertEquals(0, player.play());
        return player;
    }

    @Test
    public void reviewPlaysThroughReportingPositions() throws Exception {
        // 48 kHz, so the accompaniment is resampled to the voice's 44.1 kHz.
        File accompaniment = TestAudio.aac(folder.newFile("songa.data"), 3, 48000, 2, 440, 0.25);
        DecodeRawPlayer player = review(accompaniment, 1.5);
        // The duration, 1500 ms, follows the 1.5 s voice, not the 3 s accompaniment.
        assertEquals(1500, player.getDuration());

        // Polls for completion for up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && player.state != OnStateChangedListener.PlaybackState.Complete; i++) {
            Thread.sleep(50);
        }
        assertEquals(OnStateChangedListener.PlaybackState.Complete, player.state);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(positions.size() > 2);
        for (int i = 1; i < positions.size(); i++) {
            assertTrue(positions.get(i) > positions.get(i - 1));
        }
        // The last position must be within 100 ms of 1500.
        assertEquals(1500, positions.get(positions.size() - 1), 100);
        player.stop();
        assertEquals(OnStateChangedListener.PlaybackState.Stop, player.state);
    }

    @Test
    public void reviewOfAccompanimentDecoderCannotOpenPlaysNothing() throws Exception {
        // Three bytes that the decoder cannot open as AAC.
        File notAac = TestAudio.write(folder.newFile("songa.data"), new byte[] {1, 2, 3});
        DecodeRawPlayer player = review(notAac, 1);

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(positions.isEmpty());
        assertNotEquals(OnStateChangedListener.PlaybackState.Complete, player.state);
        // Waits up to 1 s for the state to leave Active before play is pressed again.
        for (int i = 0; i < 100 && player.state == OnStateChangedListener.PlaybackState.Active; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, player.play()); // the play button tries again
    }

    /** The play button pressed twice at once, before the decode loop looks at the state: one loop plays on. */
    @Test
    public void reviewPausedAndPlayedAtOnceDecodesInOneLoop() throws Exception {
        // A 20 s accompaniment at the voice's own rate, long enough that no loop can finish by
        // reaching the end during the check.
        File accompaniment = TestAudio.aac(folder.newFile("songa.data"), 20, 44100, 2, 440, 0.25);
        DecodeRawPlayer player = review(accompaniment, 20);
        // Waits up to 2 s for the first position, so the decode loop is running before pause.
        for (int i = 0; i < 200 && positions.isEmpty(); i++) {  // the loop under way
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, player.pause());
        assertEquals(0, player.play());

        int loops = 2;
        for (int i = 0; i < 40 && loops != 1; i++) {  // the paused loop ends within 2 s; two loops play on for the song's 20 s
            Thread.sleep(50);
            loops = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Counts live threads named ThreadAudioTrack; the poll stops as soon as exactly
                // one is left.
                loops += "ThreadAudioTrack".equals(thread.getName()) ? 1 : 0;
            }
        }
        assertEquals(1, loops);
        player.stop();
    }
}
