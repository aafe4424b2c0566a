package com.ixvilin.movita.servis.manager;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.ixvilin.movita.servis.App;

import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.PostInit;
import org.mivaro.and.essentials.annotations.Use;

@Manager
public class RecordDownloadManager {

    @Use
    private App app;
    private String path;

    @PostInit
    public void init(){
        path = app.getExternalFilesDir(null).getPath();
    }

    public void download(final String url){
        PRDownloader.download(url,path,"test")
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
