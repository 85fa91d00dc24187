package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for LibVLC's video output (see LibVLC): shows the video on a SurfaceView and reports
 * the video's size to its callbacks.
 */
public interface IVLCVout {

    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoView);

    void attachViews();

    void addCallback(Callback callback);
}
