/*
 * Robolectric test of AudioRecordJni with a fake microphone. The source provider records which
 * AudioRecord the recorder opens and returns a source that fills each read with a running byte
 * counter and logs those bytes. The test starts, pauses, resumes and stops the recorder. It checks
 * that the file does not grow during the pause, checks the microphone's rate, encoding and channel
 * count, and checks that the file equals the logged bytes.
 */
package cn.zenrevik.sing.logic;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordJniTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the microphone hears: a running byte count, kept to hand it back in order. */
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    /**
     * The counter is cast to a byte, so the written bytes repeat every 256 values and keep their
     * order visible.
     */
    private int next;
    private AudioRecord microphone;

    @Test
    public void recordsWhatTheMicrophoneHearsWhileStarted() throws Exception {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                // Kept so the test can assert the configuration the recorder chose.
                microphone = audioRecord;
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // The 5 ms delay paces the reads, so the file grows gradually and the
                        // pause can fall between reads.
                        sleep(5);
                        // Reads may come from a thread other than the test's, so filling the
                        // buffer and logging it happen under one lock.
                        synchronized (heard) {
                            for (int i = 0; i < size; i++) {
                                data[offset + i] = (byte) next++;
                            }
                            heard.write(data, offset, size);
                        }
                        return size;
                    }
                };
            }
        });
        File raw = new File(folder.getRoot(), "record.raw");
        AudioRecordJni recorder = new AudioRecordJni(raw.getPath(), 44100, 2, 1, 4096, false, false, false);

        recorder.start();
        // The first wait ends once anything has been written.
        waitToGrow(raw, 0);
        recorder.pause();
        long paused = raw.length();
        // The file must keep its length through 100 ms of pause, so nothing read while paused is
        // written.
        sleep(100);
        assertEquals(paused, raw.length());
        recorder.start();
        // After resuming, the same file must grow past its paused length: the take continues in
        // that file.
        waitToGrow(raw, paused);
        recorder.stop();
        recorder.release();

        // The recorder must open the microphone at 44100 Hz, 16-bit, mono.
        assertEquals(44100, microphone.getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, microphone.getAudioFormat());
        assertEquals(1, microphone.getChannelCount());
        byte[] written = Files.readAllBytes(raw.toPath());
        // Everything heard is written, in order, the take going on in the same file after the pause.
        assertArrayEquals(heard.toByteArray(), written);
    }

    private static void waitToGrow(File file, long from) {
        // The loop gives up after at most 500 waits of 10 ms, about 5 seconds, and the assertion
        // then fails.
        for (int i = 0; i < 500 && file.length() <= from; i++) {
            sleep(10);
        }
        assertTrue(file.length() > from);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so callers such as the read callback need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }
}
