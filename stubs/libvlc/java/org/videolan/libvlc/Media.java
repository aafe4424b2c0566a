// Stand-in for libVLC's Media, written for this project: it stands for the address it was made
// for. Nothing is opened or read.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    public void release() {
    }
}
