/*
 * Tests the video cache: MediaDownloader finishing a half-done download and recording the video,
 * and VideoCacheCleaner deleting the oldest files while sparing the ones a LocalMtv record names.
 * setUp empties the cache directory and clears every LocalMtv record, so each test starts with no
 * files or records.
 */
package cn.zenrevik.sing.mode;

import cn.zenrevik.sing.mode.song.SongUrlHelper;
import cn.zenrevik.sing.mode.song.VideoCacheCleaner;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.database.LocalMtvHelper;

import java.io.File;
import java.nio.file.Files;

import host.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.zenrevik.sing.Observables.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @Before
    public void setUp() {
        for (File file : VideoCacheMgr.getCacheDir().listFiles()) {
            file.delete();
        }
        LocalMtvHelper.clearAll();
    }

    /** A download left half done goes on from where it stopped, and the finished MV is recorded. */
    @Test
    public void downloadResumesAndRecordsTheVideo() throws Exception {
        ContentServer.start();
        // The 1000-byte file at the kw path is the partial download that downloadAll carries on
        // from.
        Files.write(VideoCacheMgr.getKwFile("1005").toPath(), new byte[1000]);
        values(new MediaDownloader().downloadAll("1005"));
        File mv = VideoCacheMgr.getVideoFile("1005", true);
        // The finished video is 256 × 1024 = 262144 bytes.
        assertEquals(256 * 1024, mv.length());
        assertEquals(mv.getAbsolutePath(), LocalMtvHelper.findByRid("1005").getMvFileName());
        assertTrue(VideoCacheMgr.getBackupFile("1005").length() > 0);
        // The partial kw file is gone once the video is complete.
        assertFalse(VideoCacheMgr.getKwFile("1005").exists());
        String aacUrl = "http://cdn.media.example.cn/aac/1005.aac";  // an accompaniment's address
        assertEquals(aacUrl, SongUrlHelper.stripProjectPath(aacUrl));
    }

    /** Over the limit the oldest files go, except those a LocalMtv record names. */
    @Test
    public void cleanerKeepsRecordedVideos() throws Exception {
        File[] files = new File[6];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(VideoCacheMgr.getCacheDir(), i + ".data");
            Files.write(files[i].toPath(), new byte[10]);
            // Modified times of 1,000,000 ms × (i + 1): file 0 is the oldest and file 5 the
            // newest.
            files[i].setLastModified(1000000L * (i + 1));
        }
        // Records name files 0 and 5.
        for (int i : new int[]{0, 5}) {
            LocalMtv saved = new LocalMtv();
            saved.setRid(String.valueOf(i));
            saved.setMvFileName(files[i].getAbsolutePath());
            LocalMtvHelper.save(saved);
        }
        VideoCacheCleaner.getInstance().setCacheFiles(null);
        VideoCacheCleaner.getInstance().run();
        // File 0 is the oldest but is kept because a record names it.
        assertTrue(files[0].exists());
        // File 1, the oldest unrecorded file, is deleted.
        assertFalse(files[1].exists());
        // File 2 is kept, so deleting stopped after file 1.
        assertTrue(files[2].exists());
    }
}
