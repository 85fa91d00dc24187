/*
 * Robolectric tests of AudioLogic.exportMix on audio files that TestAudio makes in a temporary
 * folder. One test checks a successful mix: its length follows the voice, its loudness shows both
 * tones, and no intermediate files remain. One checks that a missing accompaniment gives a
 * negative result, writes nothing and keeps the voice. One makes the encoding step fail through
 * removed storage and expects -95.
 */
package cn.zenrevik.sing.logic;

import android.app.Application;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioLogicTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportMixSavesVoiceMixedIntoAccompanimentAsM4a() throws Exception {
        // The accompaniment is longer than the voice (3 against 2), so the expected 2 s length
        // shows that the mix follows the voice.
        File accompaniment = TestAudio.aac(folder.newFile("songa.data"), 3, 44100, 2, 440, 0.25);
        File voice = TestAudio.write(folder.newFile("record.raw"), TestAudio.sine(2, 44100, 1, 1000, 0.25));
        File m4a = new File(folder.getRoot(), "take.m4a");

        // A result of 0 means the export succeeded.
        assertEquals(0, new AudioLogic().exportMix(accompaniment.getPath(), voice.getPath(), m4a.getPath()));

        short[] mixed = TestAudio.decode(m4a);
        // As long as the voice, in stereo; two tones of 0.25 add up to an RMS of 0.25, where
        // either alone has 0.18.
        assertEquals(2.0, mixed.length / 2 / 44100.0, 0.1);
        assertEquals(0.25, TestAudio.rms(mixed), 0.02);
        // The .mix and .temp files beside the output are intermediate files and must be gone after
        // a successful export.
        assertFalse(new File(m4a.getPath() + ".mix").exists());
        assertFalse(new File(m4a.getPath() + ".temp").exists());
    }

    @Test
    public void exportMixWithoutAccompanimentFileFailsAndWritesNothing() throws Exception {
        File voice = TestAudio.write(folder.newFile("record.raw"), TestAudio.sine(1, 44100, 1, 1000, 0.25));
        File m4a = new File(folder.getRoot(), "take.m4a");

        int result = new AudioLogic().exportMix(new File(folder.getRoot(), "missing.data").getPath(),
                voice.getPath(), m4a.getPath());

        assertTrue(result < 0);
        assertFalse(m4a.exists());
        // A failed export must not remove the voice recording.
        assertTrue(voice.exists());
    }

    /** Storage that goes away after the mix: the encoding fails, and so does the export (-95), not the mix's 0. */
    @Test
    public void exportMixWhoseEncodingFailsOnUnmountedStorageFails() throws Exception {
        File accompaniment = TestAudio.aac(folder.newFile("songa.data"), 1, 44100, 2, 440, 0.25);
        File voice = TestAudio.write(folder.newFile("record.raw"), TestAudio.sine(1, 44100, 1, 1000, 0.25));
        File m4a = new File(folder.getRoot(), "take.m4a");
        // A non-empty directory at the encoder's .temp path keeps a file from being written there.
        folder.newFolder("take.m4a.temp", "unwritable"); // where the encoder writes
        // Storage is reported as removed, so the failure happens after the mix, during encoding.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        assertEquals(-95, new AudioLogic().exportMix(accompaniment.getPath(), voice.getPath(), m4a.getPath()));
        // No output file is left behind when encoding fails.
        assertFalse(m4a.exists());
    }
}
