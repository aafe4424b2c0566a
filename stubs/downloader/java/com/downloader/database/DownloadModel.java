// Stand-in for the download library's DownloadModel, written for this project: how far an
// unfinished download got.
package com.downloader.database;

public class DownloadModel {

    private final int id;
    private volatile long downloadedBytes;
    private final long totalBytes;

    public DownloadModel(int id, long downloadedBytes, long totalBytes) {
        this.id = id;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getId() {
        return id;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
