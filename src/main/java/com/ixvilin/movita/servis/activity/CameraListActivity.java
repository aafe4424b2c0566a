/*
 * Lists the cameras of the connected device by merging folder names scraped from the recording
 * server with camera folders already stored on the phone. request hands fetch to TaskFactory with
 * onResult as its callback, and busy blocks a second refresh until onResult runs. onResult also
 * records whether the server answered. That online flag decides where a tap goes: online, it
 * browses the server by day in DayListActivity; offline, it opens the stored files in
 * DownloadedRecordsActivity.
 */
package com.ixvilin.movita.servis.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.adapter.RecordListsAdapter;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.StoredRecordManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.util.SimpleTask;
import org.mivaro.and.essentials.util.TaskFactory;

@ActivityMeta(layoutRes = R.layout.activity_camera_list, titleId = R.string.title_activity_cameralist, toolbarId = R.id.toolbar)
public class CameraListActivity extends MainActivity {
    /**
     * Top-level folder name of this device's stored records, taken from CacheManager's serial
     * ending.
     */
    protected String deviceName;
    public static final String URLPATH = "urlpath";
    @BindView(R.id.list)
    protected ListView listView;


    @Use
    private StoredRecordManager storedRecordManager;

    /**
     * True from request until onResult; the refresh item is ignored meanwhile.
     */
    private boolean busy;


    public int getDrawerId() {
        return R.id.nav_records;
    }


    private SimpleTask<List<String>> listSimpleTask;

    @Use
    private CacheManager cacheManager;
    /**
     * Set by onResult: true when fetch returned a list, false when it returned null.
     */
    private boolean online;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceName = cacheManager.getSerialEnd();
        request();
        listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Below Android Q, asks for write permission first and checks read permission only once
        // write is granted, so each onStart makes at most one request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_records, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (!busy) {
                request();
            }
        } else if (item.getItemId() == R.id.action_downloads) {
            // Opens the device's whole stored-records folder whatever the online state.
            startActivity(new Intent(this, DownloadedRecordsActivity.class).putExtra("path", deviceName + "/"));
        }
        return super.onOptionsItemSelected(item);
    }

    public void request() {
        showProgressBar();
        busy = true;
        listSimpleTask = TaskFactory.makeSimpleTask(this::fetch, this::onResult);
    }


    /**
     * Scrapes the text of class "n" elements in the first tbody of the listing page, with a 5 s
     * timeout. Entries starting with "." are skipped, e.g. "../". Returns null on IOException or
     * a page with no tbody.
     */
    public List<String> fetch() {
        try {
            Log.v("CLA", "Fetch");
            Document document = Jsoup.connect(cacheManager.getRecUrl()).timeout(5000).get();
            if (document != null && !document.body().getElementsByTag("tbody").isEmpty()) {
                List<String> data = new ArrayList<>();
                Elements elements = document.body().getElementsByTag("tbody").first().getElementsByClass("n");
                for (Element e : elements) {
                    String val = e.text();
                    if (val != null && !val.startsWith(".")) {
                        data.add(val);
                    }
                }
                return data;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("CLA", "Timeout");
        return null;
    }

    public void onResult(List<String> strings) {
        hideProgressBar();
        String[] files = storedRecordManager.getCameras(deviceName);
        List<String> list;
        // A null result means no listing was obtained, so the screen falls back to local folders
        // only; a non-null list is extended in place.
        if(strings != null){
            online = true;
            list =  strings;
        }else{
            online = false;
            list = new ArrayList<>();
        }
        // Local names get a trailing "/" to match directory entries and are added only if absent.
        // For example, server ["cam1/"] plus local ["cam1", "cam2"] gives ["cam1/", "cam2/"].
        if (files != null && files.length > 0) {
            for (String file : files) {
                if(!list.contains(file+"/")){
                    list.add(file+"/");
                }
            }
        }
        listView.setAdapter(new RecordListsAdapter(this,list));
        busy = false;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        v(listView.getAdapter().getItem(i));
        onItemSelected(i);
    }

    void onItemSelected(int i) {
        if(online){
            // The entry, e.g. "cam1/", becomes DayListActivity's path below the recording URL.
            startActivity(newIntent(DayListActivity.class).putExtra(DayListActivity.URLPATH, ((RecordListsAdapter) listView.getAdapter()).getItem(i)));
        }else{
            // Offline entries already end in "/", so the path becomes "<deviceName>/cam1/".
            startActivity(new Intent(this, DownloadedRecordsActivity.class).putExtra("path", deviceName + "/" + listView.getAdapter().getItem(i).toString()));
        }
    }

}
