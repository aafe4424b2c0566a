// Stand-in for libVLC's video output, written for this project: it takes a view and a window
// size and draws nothing.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class VLCVout {

    public void setVideoView(SurfaceView videoView) {
    }

    public void attachViews() {
    }

    public void detachViews() {
    }

    public void setWindowSize(int width, int height) {
    }
}
