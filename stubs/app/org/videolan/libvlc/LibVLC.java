package org.videolan.libvlc;

/**
 * Stand-in for the LibVLC player library (native code that can't run here): the instance the
 * players are made from. Playback itself goes through android.media.MediaPlayer (see MediaPlayer),
 * so no native crash is ever reported.
 */
public class LibVLC {

    public interface OnNativeCrashListener {
        void onNativeCrash();
    }

    public LibVLC() {
    }

    /**
     * Nothing here runs native code, so the listener is never called.
     */
    public static void setOnNativeCrashListener(OnNativeCrashListener listener) {
    }
}
