// Stand-in for the download library's PRDownloader, written for this project (the library is not
// served): builds download requests and pauses or resumes started ones by id.
package com.downloader;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class PRDownloader {

    // Started requests by id, so pause and resume find them for as long as the process lives.
    private static final Map<Integer, DownloadRequest> requests = new HashMap<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.resume();
    }

    /**
     * Called by a request when it starts. An older running request for the same file is paused,
     * so only one writes the file.
     */
    public static void register(DownloadRequest request) {
        DownloadRequest old;
        synchronized (requests) {
            old = requests.put(request.getDownloadId(), request);
        }
        if (old != null && old != request) old.pause();
    }

    private static DownloadRequest get(int downloadId) {
        synchronized (requests) {
            return requests.get(downloadId);
        }
    }
}
