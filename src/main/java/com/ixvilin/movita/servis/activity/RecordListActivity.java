/*
 * Shows the entry names of one directory on the record server and lets the user open them. The
 * directory path comes from the URLPATH extra and is appended to the cached record URL. fetch
 * scrapes that page and onResult hands the names to initList, which builds a fresh adapter; a tap
 * comes back through onClick, which starts RecordPlayActivity. The busy flag is set by request and
 * cleared in onResult, so refresh cannot start a second load while one is running.
 */
package com.ixvilin.movita.servis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.adapter.RecordListAdapter;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.StoredRecordManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.mivaro.and.essentials.activity.BaseActivity;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.util.SimpleTask;
import org.mivaro.and.essentials.util.TaskFactory;

@ActivityMeta(layoutRes = R.layout.activity_record_list)
public class RecordListActivity extends BaseActivity implements SimpleTask.Callback<List<String>>, RecordListAdapter.OnItemClickListener {

    @Use
    private CacheManager cacheManager;
    @Use
    private StoredRecordManager storedRecordManager;

    @BindView(R.id.list)
    protected RecyclerView recyclerView;

    /**
     * Intent extra key for the directory path below the record URL. When the extra is missing or
     * empty, the root listing is shown and the title is left unchanged.
     */
    public static final String URLPATH = "urlpath";

    protected String path;
    protected String deviceName;

    private boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        path = getIntent().getStringExtra(URLPATH);
        if (path == null || path.isEmpty())
            path = "";
        else
            setTitle(path);

        // The device name prefixes local paths. With a serial end of X12 and a path of cam1, both
        // the downloads screen and the adapter use X12/cam1.
        deviceName = cacheManager.getSerialEnd();

        request();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_records, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.refresh) {
            if (!busy)
                request();
        } else if (item.getItemId() == R.id.action_downloads) {
            // Downloaded copies are browsed under the same device-scoped path that initList gives
            // the adapter.
            startActivity(new Intent(this, DownloadedRecordsActivity.class).putExtra("path", deviceName + "/" + path));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the progress bar and passes fetch to TaskFactory with this activity as the callback,
     * so the list arrives through onResult.
     */
    public void request() {
        showProgressBar();
        busy = true;
        TaskFactory.makeSimpleTask(this::fetch, this);
    }


    /**
     * Reads the first tbody and keeps the text of every element with class "n". Names starting
     * with "." are skipped, so ".." never becomes an entry. Returns null on an IOException or a
     * page with no tbody.
     */
    public List<String> fetch() {
        List<String> data;
        try {
            // The path is appended straight to the record URL with no separator added, so it must
            // carry its own slashes.
            Document doc = Jsoup.connect(cacheManager.getRecUrl() + path).get();
            if (doc != null && !doc.body().getElementsByTag("tbody").isEmpty()) {
                Elements elements = doc.body().getElementsByTag("tbody").first().getElementsByClass("n");
                data = new ArrayList<>();
                String val;
                for (Element e : elements) {
                    val = e.text();
                    if (val != null && !val.startsWith("."))
                        data.add(val);
                }
                return data;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResult(List<String> data) {
        hideProgressBar();
        // A failed load leaves the previous list in place; only the progress bar and the busy flag
        // change.
        if (data != null)
            initList(data);

        busy = false;
    }

    /**
     * Builds a new adapter every time, so a refresh replaces the whole list. The adapter gets the
     * device-scoped path for stored records and the full URL of this directory as its URL prefix.
     */
    public void initList(List<String> data) {
        RecordListAdapter adapter = new RecordListAdapter(this, data, R.drawable.baseline_cloud_white_24dp);
        adapter.setStoredRecordManager(storedRecordManager);
        adapter.setPath(deviceName + "/" + path);
        adapter.setUrlPrefix(cacheManager.getRecUrl() + path);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(String url) {
        // The adapter hands on the record's full address, which RecordPlayActivity plays.
        startActivity(new Intent(this, RecordPlayActivity.class).putExtra(RecordPlayActivity.URLPATH, url));
    }

}
