/*
 * Downloads recordings with PRDownloader into the app's external files directory, copying the
 * URL's path under that directory. init sets the directory after injection, and download builds
 * each target location from it.
 */
package com.ixvilin.movita.servis.manager;

import android.net.Uri;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.ixvilin.movita.servis.App;

import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.PostInit;
import org.mivaro.and.essentials.annotations.Use;

import java.io.File;

@Manager
public class RecordDownloadManager {

    @Use
    private App app;
    private String path;

    @PostInit
    public void init(){
        // path stays null until this runs, so every download depends on init having completed
        // first.
        path = app.getExternalFilesDir(null).getPath();
    }

    public void download(final String url){
        // Saved under the address's own path, e.g. <files>/Rec/cam2/day1/rec_1000.mp4.
        Uri uri = Uri.parse(url);
        PRDownloader.download(url,new File(path, uri.getPath()).getParent(),uri.getLastPathSegment())
                .build()
                .setOnProgressListener((prog)->{

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                    }

                    @Override
                    public void onError(com.downloader.Error error) {

                    }
                });
    }
}
