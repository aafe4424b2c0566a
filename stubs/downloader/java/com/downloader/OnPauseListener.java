// Stand-in for the download library's OnPauseListener, written for this project: called on the
// main thread when a download is paused.
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
