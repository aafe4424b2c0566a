// Stand-in for the download library's OnProgressListener, written for this project: called on
// the main thread as bytes arrive.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
