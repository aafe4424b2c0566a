// Stand-in for the download library's OnDownloadListener, written for this project: called on
// the main thread when a download ends.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
