// Stand-in for the download library's Progress, written for this project: bytes received so far
// and the whole size (-1 when the server did not say).
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
