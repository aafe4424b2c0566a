/*
 * Shows the locally stored record files for the folder path given in the intent, listed by
 * StoredRecordManager and displayed through FileAdapter in a vertical list, with the path as the
 * toolbar subtitle.
 */
package com.ixvilin.movita.servis.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.adapter.FileAdapter;
import com.ixvilin.movita.servis.manager.StoredRecordManager;

import java.io.File;
import java.util.List;

import org.mivaro.and.essentials.activity.BaseActivity;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;

@ActivityMeta(layoutRes = R.layout.activity_downloaded_records, titleId = R.string.menu_dowloaded_records)
public class DownloadedRecordsActivity extends BaseActivity {

    @BindView(R.id.records_list)
    private RecyclerView recyclerView;

    private FileAdapter fileAdapter;

    @Use
    private StoredRecordManager storedRecordManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        // A missing isDir extra means false; CameraListActivity and DayListActivity set only path.
        boolean isDir = intent.getBooleanExtra("isDir",false);
        List<Pair<String,File>> files = storedRecordManager.getFiles(path,isDir);
        // With a null listing, no layout manager or adapter is set and the list stays empty, but
        // the subtitle is still set.
        if(files != null){
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            fileAdapter = new FileAdapter(this,files,path);
            recyclerView.setAdapter(fileAdapter);
        }
        getSupportActionBar().setSubtitle(path);
    }
}
