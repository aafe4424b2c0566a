/*
 * Wraps one file download run by the PRDownloader library, tracking its id, directory, file name,
 * status, progress and final file path. A record is built either from an existing DownloadRequest
 * or from url, directory and name; in the second case the library's database is checked to restore
 * a partial download. start() resumes a paused request, or creates the directory and passes the
 * record to StoredRecordManager.download. start(listener) builds and launches the request,
 * relaying progress, pause, resume, error and completion to the Listener.
 */
package com.ixvilin.movita.servis.model;

import android.util.Log;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.request.DownloadRequest;
import com.downloader.utils.Utils;
import com.ixvilin.movita.servis.manager.StoredRecordManager;

import java.io.File;

public class DownloadableRecord {

    /**
     * Only read while no request is attached; getStatus asks the request otherwise.
     */
    private com.downloader.Status status = com.downloader.Status.UNKNOWN;
    private int id;
    private String path;
    private String recordName;
    private String url;
    private DownloadRequest request;
    private int progressPercent;
    private StoredRecordManager storedRecordManager;
    private String filePath;

    /**
     * Takes directory, url, id, name and status from the request, which then becomes the source of
     * the status.
     */
    public DownloadableRecord(DownloadRequest request) {
        setRequest(request);
        setPath(request.getDirPath());
        setUrl(request.getUrl());
        setId(request.getDownloadId());
        setRecordName(request.getFileName());
        setStatus(request.getStatus());
    }

    /**
     * The id is derived from url, path and name, so it matches the key the library stores for the
     * same download and can be looked up in its database. A non-null filePath marks the record
     * completed. Otherwise the status stays UNKNOWN unless a stored entry has some but not all of
     * its bytes.
     */
    public DownloadableRecord(String url, String path, String recordName, String filePath) {
        setUrl(url);
        setPath(path);
        setRecordName(recordName);
        setId(Utils.getUniqueId(url, path, recordName));
        setFilePath(filePath);
        if (!isDownloaded()) {
            DownloadModel downloadModel = ComponentHolder.getInstance().getDbHelper().find(id);
            if (downloadModel != null &&
                    downloadModel.getDownloadedBytes() > 0 &&
                    downloadModel.getDownloadedBytes() < downloadModel.getTotalBytes()) {
                status = com.downloader.Status.PAUSED;
                // Float division keeps the fraction before scaling: 250 of 1000 bytes gives 25.
                // The cast truncates, so 999 of 1000 gives 99.
                progressPercent = (int) ((downloadModel.getDownloadedBytes() / (float) downloadModel.getTotalBytes()) * 100);
            }
        } else {
            status = com.downloader.Status.COMPLETED;
        }
    }

    /**
     * Builds the request from url, path and name only when none is attached, then registers the
     * callbacks and starts it. The id returned by start replaces the one computed earlier. The
     * listener field is read when each callback fires, so a listener set after start still gets
     * events.
     */
    public DownloadRequest start(OnDownloadListener onDownloadListener) {
        if (getRequest() == null) {
            request = PRDownloader.download(url, path, recordName).build();
        }
        id = request.setOnProgressListener(progress -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }).setOnPauseListener(() -> {
            if (listener != null) {
                listener.onPause();
            }
        }).setOnStartOrResumeListener(() -> {
            if (listener != null) {
                listener.onRunning();
            }
        })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        onDownloadListener.onDownloadComplete();
                        // The finished file is taken to be directory plus name, which makes
                        // isDownloaded true from here on.
                        setFilePath(path + "/" + recordName);
                        if (listener != null) {
                            listener.onComplete();
                        }
                        // Saves the request's final status in the field that getStatus falls back
                        // on when no request is attached.
                        status = request.getStatus();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        onDownloadListener.onError(error);
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
        return request;
    }

    public void pause() {
        PRDownloader.pause(id);
    }

    /**
     * Resume is tried only when a paused record also has a request. A record restored as PAUSED
     * from the database has no request, so it goes through the manager instead. The directory is
     * created first; the mkdirs result is only logged.
     */
    public void start() {
        if (getStatus() == com.downloader.Status.PAUSED && getRequest() != null) {
            PRDownloader.resume(id);
        } else {
            File file = new File(path);
            if (!file.exists()) {
                boolean created = file.mkdirs();
                Log.v("DR", "mkdir: " + created);
            }
            storedRecordManager.download(this);
        }
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public void setRequest(DownloadRequest request) {
        this.request = request;
    }

    /**
     * Completion is judged only by a known path, not by checking the file on disk.
     */
    public boolean isDownloaded() {
        return filePath != null;
    }

    public com.downloader.Status getStatus() {
        if (request != null) {
            return request.getStatus();
        } else {
            return status;
        }
    }

    public void setStatus(com.downloader.Status status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public StoredRecordManager getStoredRecordManager() {
        return storedRecordManager;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public DownloadableRecord setStoredRecordManager(StoredRecordManager storedRecordManager) {
        this.storedRecordManager = storedRecordManager;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onProgress(Progress progress);

        void onPause();

        void onRunning();

        void onError();

        void onComplete();
    }
}
