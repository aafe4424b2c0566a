/*
 * Lists the entries one level below a path on the recording server and opens RecordListActivity
 * for a tapped entry. The path extra is appended to the recording URL for the fetch and is
 * extended with the tapped entry for the next screen. request hands fetch to TaskFactory with this
 * activity as the callback, and busy keeps refresh from starting a second fetch.
 */
package com.ixvilin.movita.servis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.adapter.RecordListsAdapter;
import com.ixvilin.movita.servis.manager.CacheManager;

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

@ActivityMeta(layoutRes = R.layout.activity_day_list)
public class DayListActivity extends BaseActivity implements SimpleTask.Callback<List<String>> {
    /**
     * Relative to the recording URL and never null after onCreate; an absent or empty extra
     * becomes "", which fetches the root listing.
     */
    protected String path;
    public static final String URLPATH = "urlpath";
    @BindView(R.id.list)
    protected ListView listView;

    @Use
    private CacheManager cacheManager;

    private boolean busy;

    private String deviceName;

    void onItemSelected(int i) {
        // Entries are appended as listed, with no separator added: "cam1/" plus "day1/" gives
        // "cam1/day1/".
        startActivity(newIntent(RecordListActivity.class).putExtra(RecordListActivity.URLPATH, path + listView.getAdapter().getItem(i)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_records, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(URLPATH);
        if (path != null && !path.isEmpty()) {
            setTitle(path);
        } else {
            path = "";
        }
        deviceName = cacheManager.getSerialEnd();
        request();
        // The click listener is set only when the list view was bound.
        if (listView != null) {
            listView.setOnItemClickListener(this::onItemClick);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (!busy) {
                request();
            }
        }else if (item.getItemId() == R.id.action_downloads) {
            // Opens the local copy of the same folder, "<deviceName>/" followed by path.
            startActivity(new Intent(this, DownloadedRecordsActivity.class).putExtra("path", deviceName + "/" + path));
        }
        return super.onOptionsItemSelected(item);
    }

    public void request() {
        showProgressBar();
        busy = true;
        TaskFactory.makeSimpleTask(this::fetch, this);
    }

    public List<String> fetch() {
        try {
            // Uses Jsoup's default timeout. Entries starting with "." are skipped, and null is
            // returned on IOException or a page with no tbody.
            Document document = Jsoup.connect(cacheManager.getRecUrl() + path).get();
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
        return null;
    }

    @Override
    public void onResult(List<String> strings) {
        hideProgressBar();
        // On a failed fetch the previous adapter, if any, stays in place.
        if (strings != null) {
            listView.setAdapter(new RecordListsAdapter(this, strings));
        }
        busy = false;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        v(listView.getAdapter().getItem(i));
        onItemSelected(i);
    }
}
