/*
 * Runs one scripted playback against each of the two video views and checks the callbacks they
 * pass on. Robolectric's shadow player is given a 5000 ms file that takes 100 ms to prepare, with
 * one video track and two audio tracks. The listeners bump counters in the test's fields. The main
 * looper is advanced by hand, so preparation, info, record start and completion arrive in steps
 * the asserts can check. JUnit makes a new instance for each test, so each view starts from zero
 * counts and a fresh activity.
 */
package cn.zenrevik.sing.tv.widget;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import host.shadows.ShadowMediaPlayerWithTracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewTest {
    private static final String MV = "file:///sdcard/vcache/1234.data";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Written only by the listeners set in playsThrough, and read only after the main looper has
     * been idled.
     */
    private int prepared;
    private long preparedLength;
    private boolean trackSetOnPrepare;
    private int infos;
    private int completions;
    private int recordStarts;

    @Test
    public void kwVideoViewPlaysFileThrough() {
        playsThrough(new KwVideoView(activity), BaseVideoView.PlayerType.PLAYET_TYPE_KW);
    }

    @Test
    public void systemVideoViewPlaysFileThrough() {
        playsThrough(new SystemVideoView(activity), BaseVideoView.PlayerType.PLAYET_TYPE_SYS);
    }

    /** As PlayActivity drives it: listeners, layout, a URI, then the surface comes. */
    private void playsThrough(final BaseVideoView view, BaseVideoView.PlayerType type) {
        DataSource source = DataSource.toDataSource(MV);
        // The file is 5000 ms long and is prepared 100 ms after prepareAsync, so the 200 ms idle
        // below gets past preparation but not to the end.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 100));
        // Video sits at index 0 and audio at 1 and 2, so the view sees two audio tracks and track
        // 3 is refused below.
        ShadowMediaPlayerWithTracks.setTrackTypes(source, TrackInfo.MEDIA_TRACK_TYPE_VIDEO,
                TrackInfo.MEDIA_TRACK_TYPE_AUDIO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        layout.addView((SurfaceView) view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared++;
                preparedLength = view.getPlayerDuration();
                // Selecting a track from inside onPrepared checks that the view already allows it
                // at that moment.
                trackSetOnPrepare = view.setAudioTrack(1);
            }
        });
        view.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                infos++;
                return false;
            }
        });
        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completions++;
            }
        });
        view.setRecordStateListener(new RecordStateListener() {
            @Override
            public void startRecord() {
                recordStarts++;
            }
        });
        view.setVideoLayout(2, 0);
        assertEquals(type, view.getPlayerType());

        view.stopPlayback();
        view.setVideoURI(Uri.parse(MV));
        SurfaceView surfaceView = (SurfaceView) view;
        // Robolectric's fake surface holder never calls back by itself, so every callback the view
        // registered is told the surface exists; this is the moment the surface comes, as the
        // method's comment describes.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // 200 ms covers the 100 ms preparation, so playback is running but still far from its 5000
        // ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, prepared);
        assertEquals(5000, preparedLength);
        assertTrue(trackSetOnPrepare);
        assertTrue(view.isPlaying());
        assertEquals(1, infos);
        assertEquals(1, recordStarts);
        // With two audio tracks, 2 is accepted, while 3 is refused and leaves the selection on 2.
        assertTrue(view.setAudioTrack(2));
        assertEquals(2, view.getAudioTrack());
        assertFalse(view.setAudioTrack(3));
        assertEquals(2, view.getAudioTrack());

        // Another 5000 ms runs past the end. That gives exactly one completion, with no second
        // prepare and no second record start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, completions);
        assertEquals(1, prepared);
        assertEquals(1, recordStarts);
    }
}
