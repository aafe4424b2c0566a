// Stand-in for the download library's DownloadRequest, written for this project (the library is
// not served): a real HTTP download on a background thread into <dir>/<name>.temp, renamed to
// <dir>/<name> when complete. Pausing keeps the .temp file; resuming (or starting again, also in a
// later run of the app) asks for the rest with a byte range. Listeners are called on the main
// thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.database.DbHelper;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_EVERY_MS = 100;
    // One lock per id: a transfer writes its file only while holding it, so a resumed transfer
    // waits until the paused one has let go.
    private static final Map<Integer, Object> fileLocks = new HashMap<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    // Both guarded by this. Every start, resume and pause makes a new run; a transfer goes on only
    // while its run is the current one and the status is RUNNING.
    private Status status = Status.UNKNOWN;
    private int run;

    private OnProgressListener onProgressListener;
    private OnPauseListener onPauseListener;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downloadId = Utils.getUniqueId(url, dirPath, fileName);
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public synchronized Status getStatus() {
        return status;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener onStartOrResumeListener) {
        this.onStartOrResumeListener = onStartOrResumeListener;
        return this;
    }

    /**
     * Starts the transfer (nothing happens if it is already running) and returns the id for
     * PRDownloader.pause and resume.
     */
    public int start(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        PRDownloader.register(this);
        begin();
        return downloadId;
    }

    public void pause() {
        synchronized (this) {
            if (status != Status.RUNNING) return;
            status = Status.PAUSED;
            run++;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onPauseListener != null) onPauseListener.onPause();
            }
        });
    }

    public void resume() {
        synchronized (this) {
            if (status != Status.PAUSED) return;
        }
        begin();
    }

    private void begin() {
        final int myRun;
        synchronized (this) {
            if (status == Status.RUNNING) return;
            status = Status.RUNNING;
            myRun = ++run;
        }
        // Posted before the transfer starts, so it arrives before any progress.
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(myRun);
            }
        }, "download-" + downloadId).start();
    }

    private synchronized boolean isCurrent(int myRun) {
        return run == myRun && status == Status.RUNNING;
    }

    private void transfer(int myRun) {
        Object lock;
        synchronized (fileLocks) {
            lock = fileLocks.get(downloadId);
            if (lock == null) {
                lock = new Object();
                fileLocks.put(downloadId, lock);
            }
        }
        synchronized (lock) {
            if (!isCurrent(myRun)) return;
            try {
                download(myRun);
            } catch (IOException e) {
                fail(myRun, e.toString());
            }
        }
    }

    private void download(int myRun) throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File temp = DbHelper.tempFile(dirPath, fileName);
        File totalFile = DbHelper.totalFile(dirPath, fileName);

        // A .temp file is continued only if it came from the same address.
        long have = 0;
        long total = -1;
        if (temp.isFile() && url.equals(DbHelper.readUrl(totalFile))) {
            have = temp.length();
            total = DbHelper.readTotal(totalFile);
        }
        if (total > 0 && have > total) {
            have = 0;
        }
        if (total > 0 && have == total) {
            finish(myRun, have, total);
            return;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            int code = connection.getResponseCode();
            long length = connection.getContentLengthLong();
            if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
                total = length < 0 ? -1 : have + length;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // The whole file again: the server ignored the range, or there was nothing to
                // continue.
                have = 0;
                total = length;
            } else {
                throw new IOException("HTTP " + code + " for " + url);
            }
            DbHelper.writeTotal(totalFile, total, url);
            DownloadModel model = ComponentHolder.getInstance().getDbHelper().update(downloadId, have, total);

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, have > 0);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Paused or replaced: what is written stays in the .temp file.
                    if (!isCurrent(myRun)) return;
                    out.write(buffer, 0, n);
                    have += n;
                    model.setDownloadedBytes(have);
                    long now = System.nanoTime() / 1000000;
                    if (now - lastReport >= PROGRESS_EVERY_MS) {
                        lastReport = now;
                        progress(myRun, have, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && have != total) {
                throw new IOException("Got " + have + " of " + total + " bytes from " + url);
            }
            finish(myRun, have, total);
        } finally {
            connection.disconnect();
        }
    }

    private void progress(final int myRun, long have, long total) {
        final Progress progress = new Progress(have, total);
        post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(myRun) && onProgressListener != null) onProgressListener.onProgress(progress);
            }
        });
    }

    private void finish(int myRun, long have, long total) {
        File file = new File(dirPath, fileName);
        boolean renamed;
        synchronized (this) {
            if (!isCurrent(myRun)) return;
            file.delete();
            renamed = DbHelper.tempFile(dirPath, fileName).renameTo(file);
            status = renamed ? Status.COMPLETED : Status.FAILED;
        }
        if (!renamed) {
            report(new com.downloader.Error("Cannot rename the .temp file to " + file));
            return;
        }
        DbHelper.totalFile(dirPath, fileName).delete();
        ComponentHolder.getInstance().getDbHelper().remove(downloadId);
        final Progress progress = new Progress(have, total < 0 ? have : total);
        post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) onProgressListener.onProgress(progress);
                if (onDownloadListener != null) onDownloadListener.onDownloadComplete();
            }
        });
    }

    private void fail(int myRun, String message) {
        synchronized (this) {
            // An error after a pause (or a newer start) is not reported.
            if (!isCurrent(myRun)) return;
            status = Status.FAILED;
        }
        report(new com.downloader.Error(message));
    }

    private void report(final com.downloader.Error error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) onDownloadListener.onError(error);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
