// Stand-in for libVLC's LibVLC, written for this project: libVLC's native code cannot run on the
// host, so this loads nothing and ignores its options. Nothing is played.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
