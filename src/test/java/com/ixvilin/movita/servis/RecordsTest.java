/*
 * Drives the record screens from login onwards: it opens the records from the drawer and walks
 * from cameras to days to files. It also downloads one file with a pause and a resume, plays
 * records both online and from storage, and lists and shares the downloaded files. setUp resets
 * the device with password 1234, injects the managers and empties the record directory, so files
 * written by one test never show up in the next. Local files sit under the record directory in a
 * folder named by cacheManager.getSerialEnd(), which local() joins in. The tests that use it
 * therefore log in first and wait for the serial. Each read of a list that fills after its screen
 * opens is guarded by a Flow.until condition.
 */
package com.ixvilin.movita.servis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.movita.servis.activity.CameraListActivity;
import com.ixvilin.movita.servis.activity.DayListActivity;
import com.ixvilin.movita.servis.activity.DownloadedRecordsActivity;
import com.ixvilin.movita.servis.activity.MainActivity;
import com.ixvilin.movita.servis.activity.RecordListActivity;
import com.ixvilin.movita.servis.activity.RecordPlayActivity;
import com.ixvilin.movita.servis.activity.SplashActivity;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.SPManager;
import com.ixvilin.movita.servis.manager.StoredRecordManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.vplayer.VPlayer;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.device.DeviceStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's recordings: browsing, downloading, playing, and the downloaded ones.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Reset for each test; the offline test stops and restarts it, and the download test throttles
     * it.
     */
    private DeviceStandIn device;

    @Use
    private StoredRecordManager storedRecordManager;
    @Use
    private SPManager spManager;
    @Use
    private CacheManager cacheManager;

    @Before
    public void setUp() throws IOException {
        device = Flow.reset().setPassword("1234");
        Injector.inject(this);
        // Empties the record directory but keeps the directory itself, so the lists see only what
        // each test writes.
        delete(storedRecordManager.getRecordDirectory());
    }

    /**
     * Recursively empties file: each child is emptied first and then deleted, because File.delete
     * fails on a folder that still has entries. file itself stays, and a plain file or a missing
     * path has null children and is skipped.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    /** Logs in (so the serial is known) and opens the records from the drawer. */
    private CameraListActivity records() {
        MainActivity live = Flow.login();
        // local() builds paths from the serial end, so the records screen is opened only after the
        // serial is set.
        Flow.until(() -> spManager.getSerial() != null);
        return Flow.drawer(live, R.id.nav_records, CameraListActivity.class);
    }

    /**
     * Resolves a path relative to the serial's folder; for example cam1/day1/a.mp4 becomes the
     * record directory, then the serial end, then cam1/day1/a.mp4.
     */
    private File local(String path) {
        return new File(storedRecordManager.getRecordDirectory(), cacheManager.getSerialEnd() + "/" + path);
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // The adapter check sits in the loop condition, so a list with no adapter yields an empty
        // list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView creates holders only during layout, so this waits until position has one
        // before returning it.
        Flow.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String name(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Takes the RecordListActivity that from started, checks that its URLPATH extra equals path,
     * and returns once the list has an adapter.
     */
    private static RecordListActivity recordList(Activity from, String path) {
        RecordListActivity list = Flow.next(from, RecordListActivity.class);
        assertEquals(path, list.getIntent().getStringExtra(RecordListActivity.URLPATH));
        RecyclerView files = list.findViewById(R.id.list);
        Flow.until(() -> files.getAdapter() != null);
        return list;
    }

    @Test
    public void onlineRecordsGoFromCamerasToDaysToFiles() throws IOException {
        CameraListActivity cameras = records();
        // The local folder cam9 is made after the screen opens and is then picked up by refresh;
        // it is expected after the device's cam1 and cam2, while the top-level readme.txt file is
        // not listed.
        local("cam9/day1").mkdirs();
        Files.write(local("readme.txt").toPath(), new byte[1]);
        ListView cameraList = cameras.findViewById(R.id.list);
        shadowOf(cameras).clickMenuItem(R.id.refresh);
        // The refreshed list fills later, so its full contents are compared only after cam9/ has
        // appeared.
        Flow.until(() -> items(cameraList).contains("cam9/"));
        assertEquals(Arrays.asList("cam1/", "cam2/", "cam9/"), items(cameraList));

        // Each level passes the clicked entry on as the URLPATH extra: the day screen gets cam1/
        // and the record list gets the joined cam1/day1/.
        cameraList.performItemClick(null, 0, 0);
        DayListActivity days = Flow.next(cameras, DayListActivity.class);
        assertEquals("cam1/", days.getIntent().getStringExtra(DayListActivity.URLPATH));
        ListView dayList = days.findViewById(R.id.list);
        Flow.until(() -> dayList.getAdapter() != null);
        assertEquals(Arrays.asList("day1/"), items(dayList));

        dayList.performItemClick(null, 0, 0);
        RecordListActivity files = recordList(days, "cam1/day1/");
        RecyclerView fileList = files.findViewById(R.id.list);
        // Two records are expected in cam1/day1/; row 1 is rec_0930.mp4, and row 0 is the
        // rec_0900.mp4 used by the download test.
        assertEquals(2, fileList.getAdapter().getItemCount());
        assertEquals("rec_0930.mp4", name(fileList, 1, R.id.name));

        shadowOf(files).clickMenuItem(R.id.action_downloads);
        Intent downloads = shadowOf(files).getNextStartedActivity();
        assertEquals(DownloadedRecordsActivity.class.getName(), downloads.getComponent().getClassName());
        // The downloads action passes the same folder prefixed with the serial end, which is the
        // path form DownloadedRecordsActivity receives elsewhere.
        assertEquals(cacheManager.getSerialEnd() + "/cam1/day1/", downloads.getStringExtra("path"));
    }

    @Test
    public void offlineRecordsListTheDownloadedCamerasAndOpenThemLocally() throws Exception {
        MainActivity live = Flow.login();
        Flow.until(() -> spManager.getSerial() != null);
        local("cam9/day1").mkdirs();
        Files.write(local("cam9/day1/old.mp4").toPath(), new byte[1500]);
        Files.write(local("readme.txt").toPath(), new byte[1]);
        // With the device stopped, the camera list is expected to come only from local folders:
        // cam9/, which holds a recording, and not the top-level readme.txt.
        device.stop();
        try {
            CameraListActivity cameras = Flow.drawer(live, R.id.nav_records, CameraListActivity.class);
            ListView cameraList = cameras.findViewById(R.id.list);
            Flow.until(() -> cameraList.getAdapter() != null);
            assertEquals(Arrays.asList("cam9/"), items(cameraList));

            // Offline, a camera opens DownloadedRecordsActivity rather than the day list; the row
            // name drops the camera folder (day1/old.mp4), and 1500 bytes show as 1.5 kB.
            cameraList.performItemClick(null, 0, 0);
            DownloadedRecordsActivity stored = Flow.next(cameras, DownloadedRecordsActivity.class);
            RecyclerView list = stored.findViewById(R.id.records_list);
            assertEquals("day1/old.mp4", name(list, 0, R.id.fileName));
            assertEquals("1.5 kB", name(list, 0, R.id.fileSize));
        } finally {
            // Restarted in finally so that a failed assertion does not leave the device stopped.
            device.start();
        }
    }

    /**
     * True when FLAG_NOT_TOUCHABLE is clear on the window's attributes, meaning the screen accepts
     * touches.
     */
    private static boolean touchable(Activity screen) {
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    @Test
    public void aPageWithNoListingLeavesTheRecordScreensUsable() throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.3", CacheManager.MMHPORT), 0);
        other.createContext("/", exchange -> {
            byte[] page = "<html><body><p>Welcome</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        try {
            MainActivity live = Flow.login();
            Flow.until(() -> spManager.getSerial() != null);
            local("cam9/day1").mkdirs();
            // Pointing the app at that address makes the record screens fetch the page with no
            // listing; the camera list must still show the local cam9/ and accept touches.
            cacheManager.setIP("127.0.0.3");
            CameraListActivity cameras = Flow.drawer(live, R.id.nav_records, CameraListActivity.class);
            ListView cameraList = cameras.findViewById(R.id.list);
            Flow.until(() -> cameraList.getAdapter() != null);
            assertEquals(Arrays.asList("cam9/"), items(cameraList));
            assertTrue(touchable(cameras));
            // The day and record lists are each opened directly with cam1/, and each must end up
            // touchable although the page gives nothing to list.
            for (Class<? extends Activity> screen : Arrays.asList(DayListActivity.class, RecordListActivity.class)) {
                Activity list = Flow.start(screen, new Intent(cameras, screen).putExtra(RecordListActivity.URLPATH, "cam1/"));
                Flow.until(() -> touchable(list));
            }
        } finally {
            other.stop(0);
            cacheManager.setIP("127.0.0.1");
        }
    }

    /**
     * Returns the resource id that the button's current drawable was created from, so the icon
     * state can be compared with R.drawable constants.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowDownloadsPausesResumesAndIsFoundAgain() throws Exception {
        // Throttling slows the transfer so the test can see the download part way and pause it
        // before it completes.
        device.setThrottle(100, 40);
        CameraListActivity cameras = records();
        Activity days = Flow.next(withClick(cameras), DayListActivity.class);
        RecordListActivity files = recordList(withClick(days), "cam1/day1/");
        RecyclerView list = files.findViewById(R.id.list);
        View row = row(list, 0).itemView;
        ImageButton button = row.findViewById(R.id.imageButton);
        CircularProgressBar ring = row.findViewById(R.id.circularProgressBar);
        // Row 0 is rec_0900.mp4, and its arrow icon shows that nothing has been downloaded for it
        // yet.
        assertEquals(R.drawable.baseline_arrow_downward_white_24dp, icon(button));

        // The first click starts the download: the icon turns to pause and the data goes to a
        // .temp file beside the final name.
        button.performClick();
        Flow.until(() -> ring.getProgress() > 10);
        assertEquals(R.drawable.baseline_pause_white_24dp, icon(button));
        assertTrue(local("cam1/day1/rec_0900.mp4.temp").isFile());
        // The second click pauses: the icon becomes refresh, the .temp file keeps the bytes
        // received so far (some, but fewer than 3000), and no final file exists yet.
        button.performClick();
        Flow.until(() -> icon(button) == R.drawable.baseline_refresh_white_24dp);
        long kept = local("cam1/day1/rec_0900.mp4.temp").length();
        assertTrue(kept > 0 && kept < 3000);
        assertFalse(local("cam1/day1/rec_0900.mp4").exists());

        // A new list finds the paused download and resumes it.
        RecyclerView again = Flow.start(RecordListActivity.class, files.getIntent())
                .findViewById(R.id.list);
        // A fresh list opened with the same intent has to rebuild the paused state for the row and
        // show refresh.
        Flow.until(() -> again.getAdapter() != null);
        ImageButton resume = row(again, 0).itemView.findViewById(R.id.imageButton);
        assertEquals(R.drawable.baseline_refresh_white_24dp, icon(resume));
        // Resuming runs to done: the final file must match the device's copy byte for byte, and
        // the .temp file must be gone.
        resume.performClick();
        Flow.until(() -> icon(resume) == R.drawable.baseline_done_white_24dp);
        assertArrayEquals(Files.readAllBytes(device.recordsDir().resolve("cam1/day1/rec_0900.mp4")),
                Files.readAllBytes(local("cam1/day1/rec_0900.mp4").toPath()));
        assertFalse(local("cam1/day1/rec_0900.mp4.temp").exists());

        // A third list must show the done icon for the finished file.
        RecyclerView later = Flow.start(RecordListActivity.class, files.getIntent())
                .findViewById(R.id.list);
        Flow.until(() -> later.getAdapter() != null);
        assertEquals(R.drawable.baseline_done_white_24dp, icon(row(later, 0).itemView.findViewById(R.id.imageButton)));
    }

    /** Clicks the first entry of the activity's list. */
    private static Activity withClick(Activity activity) {
        // Waits for the adapter, clicks position 0 and returns the same activity, so the call can
        // be passed straight to Flow.next.
        ListView list = activity.findViewById(R.id.list);
        Flow.until(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        return activity;
    }

    @Test
    public void aRecordPlaysFromItsAddressOrFromItsFile() throws Exception {
        CameraListActivity cameras = records();
        Activity days = Flow.next(withClick(cameras), DayListActivity.class);
        RecordListActivity files = recordList(withClick(days), "cam1/day1/");
        // A row in the online list plays by address: the title is the path below the record root,
        // and the player's url is cacheManager.getRecUrl() followed by that path.
        row(files.findViewById(R.id.list), 0).itemView.performClick();
        RecordPlayActivity online = Flow.next(files, RecordPlayActivity.class);
        assertEquals("cam1/day1/rec_0900.mp4", online.getTitle().toString());
        assertEquals(cacheManager.getRecUrl() + "cam1/day1/rec_0900.mp4", ((VPlayer) online.findViewById(R.id.player)).getUrl());

        local("cam1/day1").mkdirs();
        Files.write(local("cam1/day1/saved.mp4").toPath(), new byte[10]);
        // A stored file opened from DownloadedRecordsActivity plays from a file: Uri instead, with
        // only its file name as the title.
        DownloadedRecordsActivity stored = Flow.start(DownloadedRecordsActivity.class,
                new Intent(files, DownloadedRecordsActivity.class).putExtra("path", cacheManager.getSerialEnd() + "/cam1/day1/"));
        row(stored.findViewById(R.id.records_list), 0).itemView.performClick();
        RecordPlayActivity offline = Flow.next(stored, RecordPlayActivity.class);
        assertEquals("saved.mp4", offline.getTitle().toString());
        assertEquals(Uri.fromFile(local("cam1/day1/saved.mp4")).toString(), ((VPlayer) offline.findViewById(R.id.player)).getUrl());
    }

    @Test
    public void downloadedRecordsListFoldersFilesAndShareAFile() throws Exception {
        // records() is called only so the serial end is known; its screen is not used.
        records();
        local("cam1/day1").mkdirs();
        local("cam2/day1").mkdirs();
        Files.write(local("cam1/day1/a.mp4").toPath(), new byte[2048]);
        Files.write(local("cam2/day1/b.mp4").toPath(), new byte[10]);
        // The .temp file must not be listed, while a.mp4 and b.mp4 must be.
        Files.write(local("cam2/day1/c.mp4.temp").toPath(), new byte[10]);

        // Reached from the splash screen's records button, the top list shows one row: the
        // serial-end folder.
        SplashActivity splash = Flow.start(SplashActivity.class, null);
        splash.findViewById(R.id.records_button).performClick();
        DownloadedRecordsActivity top = Flow.next(splash, DownloadedRecordsActivity.class);
        RecyclerView topList = top.findViewById(R.id.records_list);
        assertEquals(1, topList.getAdapter().getItemCount());
        assertEquals(cacheManager.getSerialEnd(), name(topList, 0, R.id.fileName));

        // Opening that folder passes the serial end with a trailing slash and lists the files
        // beneath it in descending path order, b.mp4 under cam2 before a.mp4 under cam1; 2048
        // bytes show as 2.0 kB.
        row(topList, 0).itemView.performClick();
        DownloadedRecordsActivity all = Flow.next(top, DownloadedRecordsActivity.class);
        assertEquals(cacheManager.getSerialEnd() + "/", all.getIntent().getStringExtra("path"));
        RecyclerView allList = all.findViewById(R.id.records_list);
        assertEquals(2, allList.getAdapter().getItemCount());
        assertEquals("cam2/day1/b.mp4", name(allList, 0, R.id.fileName));
        assertEquals("cam1/day1/a.mp4", name(allList, 1, R.id.fileName));
        assertEquals("2.0 kB", name(allList, 1, R.id.fileSize));

        // The row's button shares through a chooser that wraps ACTION_SEND, with the file given as
        // a content: URI under the app's file-provider authority rather than as a file: path.
        row(allList, 1).itemView.findViewById(R.id.imageButton).performClick();
        Intent chooser = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("tr.com.movita.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/cam1/day1/a.mp4"));
    }
}
