package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for LibVLC's Media (see LibVLC): the location a MediaPlayer plays. It raises no media
 * events of its own.
 */
public class Media {

    public interface EventListener {
    }

    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setEventListener(EventListener listener) {
    }

    public void release() {
    }
}
