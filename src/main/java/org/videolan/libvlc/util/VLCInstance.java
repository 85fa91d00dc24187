/*
 * Lazily builds one process-wide LibVLC and returns that same object to every caller of get, with
 * synchronized keeping concurrent first calls from creating two.
 */
package org.videolan.libvlc.util;

import android.util.Log;

import org.videolan.libvlc.LibVLC;

public class VLCInstance {
    public final static String TAG = "libvlc/util/VLCInstance";
    private static LibVLC sLibVLC = null;

    /**
     * Returns the shared LibVLC instance, creating it on first use.
     */
    public synchronized static LibVLC get() {
        if(sLibVLC == null) {
            sLibVLC = new LibVLC();
            // Registered only with the first construction, so it is set once; it just logs under
            // TAG.
            LibVLC.setOnNativeCrashListener(new LibVLC.OnNativeCrashListener() {
                @Override
                public void onNativeCrash() {
                    Log.e(TAG, "!!!!!!!!!!onNativeCrash!!!!!!!!!!");
                }
            });
        }
        return sLibVLC;
    }
}
