/*
 * Drives an android.media.MediaPlayer through open, prepare and start from play(), and turns its
 * callbacks into Event objects for the one listener. The opened and prepared flags, cleared by
 * setMedia and stop, decide which calls reach the Android player.
 */
package org.videolan.libvlc;

import android.media.MediaPlayer.TrackInfo;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LibVLC's MediaPlayer (see LibVLC), played by android.media.MediaPlayer: play()
 * opens the media and starts it once it is prepared, and the Android player's callbacks come back
 * as VLC events. Audio tracks are numbered from 1 in the order the file holds them.
 */
public class MediaPlayer {

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Vout vout = new Vout();
    private EventListener eventListener;
    private Media media;
    private boolean opened;
    private boolean prepared;

    public MediaPlayer(LibVLC libVLC) {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                vout.newLayout(mp.getVideoWidth(), mp.getVideoHeight());
                play();
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                dispatch(Event.EndReached, 0f);
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                dispatch(Event.EncounteredError, 0f);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                dispatch(Event.Buffering, percent);
            }
        });
    }

    private void dispatch(int type, float buffering) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type, buffering));
        }
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        player.reset();
        opened = false;
        prepared = false;
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /**
     * Opens the media on the first call; it starts once prepared. Later calls resume it.
     */
    public void play() {
        if (prepared) {
            player.start();
            dispatch(Event.Playing, 0f);
        } else if (media != null && !opened) {
            opened = true;
            try {
                player.setDataSource(media.uri.toString());
                if (vout.attached) {
                    player.setDisplay(vout.videoView.getHolder());
                }
                player.prepareAsync();
            } catch (Exception e) {
                dispatch(Event.EncounteredError, 0f);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            dispatch(Event.Paused, 0f);
        }
    }

    /**
     * No event is raised here, whereas LibVLC's player reports a Stopped event when it stops.
     */
    public void stop() {
        player.reset();
        opened = false;
        prepared = false;
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * In ms; 0 until the media is prepared.
     */
    public long getLength() {
        return prepared ? player.getDuration() : 0L;
    }

    public long getTime() {
        return prepared ? player.getCurrentPosition() : 0L;
    }

    public void setTime(long time) {
        if (prepared) {
            player.seekTo((int) time);
        }
    }

    /**
     * 0..100.
     */
    public void setVolume(int volume) {
        player.setVolume(volume / 100f, volume / 100f);
    }

    public int getAudioTracksCount() {
        return audioTrackIndexes().size();
    }

    /**
     * Selects the track-th audio track (from 1); false if the file has no such track.
     */
    public boolean setAudioTrack(int track) {
        List<Integer> audio = audioTrackIndexes();
        if (track < 1 || track > audio.size()) {
            return false;
        }
        player.selectTrack(audio.get(track - 1));
        return true;
    }

    private List<Integer> audioTrackIndexes() {
        List<Integer> audio = new ArrayList<Integer>();
        if (prepared) {
            TrackInfo[] tracks = player.getTrackInfo();
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audio.add(i);
                }
            }
        }
        return audio;
    }

    private class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView videoView;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void attachViews() {
            attached = videoView != null;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        void newLayout(int width, int height) {
            for (Callback callback : callbacks) {
                callback.onNewLayout(this, width, height, width, height, 1, 1);
            }
        }
    }
}
