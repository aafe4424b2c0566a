/*
 * Locates recorded files on local storage and tracks downloads in progress. download() keys each
 * download by URL in a map, and the entry stays there until the listener reports completion or an
 * error. While it is there, get() returns that same in-flight record for a repeated URL instead of
 * building a fresh one. All paths resolve under one record directory, whose location depends on
 * the Android version.
 */
package com.ixvilin.movita.servis.manager;

import android.os.Build;
import android.os.Environment;

import androidx.core.util.Pair;

import com.downloader.OnDownloadListener;
import com.ixvilin.movita.servis.App;
import com.ixvilin.movita.servis.model.DownloadableRecord;
import com.ixvilin.movita.servis.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.Use;

@Manager
public class StoredRecordManager {
    public static final String ROOT_DIR = "MovitaServis";
    @Use
    private App app;
    /**
     * Maps a URL to its record while that download is still running.
     */
    private HashMap<String, DownloadableRecord> requestHashMap;
    private HashMap<String, Integer> downloadIdMap;

    public StoredRecordManager() {
        requestHashMap = new HashMap<>();
        downloadIdMap = new HashMap<>();
    }

    public String getPathIfExists() {
        return "";
    }

    public void download(DownloadableRecord record) {
        record.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                requestHashMap.remove(record.getUrl());
            }

            @Override
            public void onError(com.downloader.Error error) {
                requestHashMap.remove(record.getUrl());
            }
        });
        requestHashMap.put(record.getUrl(), record);
    }

    public DownloadableRecord get(String url, String dir, String filename) {
        if (requestHashMap.containsKey(url)) {
            return requestHashMap.get(url);
        }
        // For a URL not in flight, the record carries the target folder and file name. It also
        // carries the local path when the file is already present, and null otherwise.
        File f = getDir(dir);
        File file = new File(f, filename);
        return new DownloadableRecord(url, f.getPath(), filename, file.exists() ? file.getPath() : null).setStoredRecordManager(this);
    }

    public List<Pair<String, File>> getFiles(String dir, boolean folders) {
        File f = getDir(dir);
        if (f.exists()) {
            if (folders) {
                // Folder mode lists only the immediate subdirectories, sorted by descending path,
                // each paired with an empty prefix.
                File[] files = f.listFiles(File::isDirectory);
                if (files == null) {
                    return null;
                }
                Arrays.sort(files, (o1, o2) -> o2.compareTo(o1));
                ArrayList<Pair<String, File>> pairs = new ArrayList<>();
                for (File folder : files) {
                    pairs.add(Pair.create("", folder));
                }
                return pairs;

            } else {
                ArrayList<Pair<String, File>> pairs = new ArrayList<>();
                populateFiles(pairs, f, "");
                return pairs;
            }
        }
        // null means the directory is missing or the folder listing failed. An existing directory
        // with nothing to list yields an empty list instead.
        return null;
    }

    private void populateFiles(ArrayList<Pair<String, File>> files, File dir, String prefix) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children, (o1, o2) -> o2.compareTo(o1));
        for (File f : children) {
            if (f.isDirectory()) {
                // Recursion extends the prefix with each folder name, so dir/cam1/a.mp4 is added
                // as ("cam1/", a.mp4). Files ending in .temp are skipped.
                populateFiles(files, f, prefix + f.getName() + "/");
            } else if (f.isFile() && !f.getName().endsWith(".temp")) {
                files.add(Pair.create(prefix, f));
            }
        }

    }

    public String[] getCameras(String dir) {
        File f = new File(getRecordDirectory(), dir);
        // Returns only the names of subdirectories. File.list gives null if the folder does not
        // exist.
        return f.list((parent, name) -> new File(parent, name).isDirectory());
    }

    public File getRecordDirectory() {
        // From API 29 the app-specific external Downloads folder is used. Older versions use the
        // album folder that FileUtils builds from ROOT_DIR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
        } else {
            return FileUtils.getAlbumStorageDir(ROOT_DIR);
        }
    }

    public File getDir(String dir) {
        return new File(getRecordDirectory(), dir);
    }
}
