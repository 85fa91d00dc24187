package host.shadows;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's MediaPlayer shadow plus what it lacks, the tracks a file holds: a host or test
 * gives each data source its track types (TrackInfo.MEDIA_TRACK_TYPE_*), as it gives its media
 * info. getTrackInfo lists them and selectTrack accepts only an audio track among them.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayerWithTracks extends ShadowMediaPlayer {
    private static final Map<DataSource, int[]> trackTypes = new HashMap<DataSource, int[]>();

    public static void setTrackTypes(DataSource source, int... types) {
        trackTypes.put(source, types);
    }

    @Resetter
    public static void resetStaticState() {
        trackTypes.clear();
        ShadowMediaPlayer.resetStaticState();
    }

    private int[] types() {
        int[] types = trackTypes.get(getDataSource());
        return types == null ? new int[0] : types;
    }

    @Implementation
    protected TrackInfo[] getTrackInfo() {
        int[] types = types();
        TrackInfo[] tracks = new TrackInfo[types.length];
        for (int i = 0; i < types.length; i++) {
            tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class,
                    ClassParameter.from(int.class, types[i]),
                    ClassParameter.from(MediaFormat.class, new MediaFormat()));
        }
        return tracks;
    }

    @Implementation
    protected void selectTrack(int index) {
        int[] types = types();
        if (index < 0 || index >= types.length || types[index] != TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            throw new IllegalStateException("no audio track " + index);
        }
    }
}
