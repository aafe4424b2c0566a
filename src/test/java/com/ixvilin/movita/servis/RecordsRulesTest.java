/*
 * Checks the small rules under the record screens, each without walking through any screen flow:
 * how a DownloadableRecord reads its restored state from the downloader's database, how
 * StoredRecordManager lists a serial's folder, how FileUtils formats byte counts, and how
 * FileAdapter clears a row bound to a null entry. The record helper writes progress straight into
 * the downloader's database under the id the downloader derives from url, folder and file name, so
 * the record built afterwards finds that row. The listing test fills a directory before it asks
 * for the listing. The adapter test binds one holder twice, so the second bind has to undo the
 * first.
 */
package com.ixvilin.movita.servis;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.core.util.Pair;

import com.downloader.Status;
import com.downloader.internal.ComponentHolder;
import com.downloader.utils.Utils;
import com.ixvilin.movita.servis.adapter.FileAdapter;
import com.ixvilin.movita.servis.manager.StoredRecordManager;
import com.ixvilin.movita.servis.model.DownloadableRecord;
import com.ixvilin.movita.servis.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the record screens rest on: a record's restored state, the stored files' listing and
 * sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsRulesTest {

    /**
     * Seeds the downloader's database with the downloaded and total bytes under the id
     * Utils.getUniqueId gives for this url, folder and name. It then builds a record from the same
     * three values with no local path, so the record's constructor meets that seeded row. Every
     * call uses one url, so all calls target the same id.
     */
    private static DownloadableRecord recordAfter(long downloaded, long total) {
        String url = "http://127.0.0.1:8080/Rec/cam1/day1/a.mp4";
        int id = Utils.getUniqueId(url, "/tmp/records", "a.mp4");
        ComponentHolder.getInstance().getDbHelper().update(id, downloaded, total);
        return new DownloadableRecord(url, "/tmp/records", "a.mp4", null);
    }

    @Test
    public void recordRestoresAPartialDownloadAsPaused() {
        // At 25 of 100 bytes the record is expected to read PAUSED at 25 percent. Zero bytes and a
        // full count both read UNKNOWN, and a record given a local path reads COMPLETED without
        // any seeded row.
        DownloadableRecord quarter = recordAfter(25, 100);
        assertEquals(Status.PAUSED, quarter.getStatus());
        assertEquals(25, quarter.getProgressPercent());
        // 999 * 100 / 1000 is 99.9 and is expected as 99, so the percentage is cut down, never
        // rounded up to 100.
        assertEquals(99, recordAfter(999, 1000).getProgressPercent());
        assertEquals(Status.UNKNOWN, recordAfter(0, 100).getStatus());
        assertEquals(Status.UNKNOWN, recordAfter(100, 100).getStatus());
        assertEquals(Status.COMPLETED, new DownloadableRecord("http://127.0.0.1:8080/Rec/b.mp4", "/tmp/records", "b.mp4", "/tmp/records/b.mp4").getStatus());
    }

    @Use
    private StoredRecordManager storedRecordManager;

    /**
     * Joins each pair's prefix with its file's name, so a folder entry gives its plain name and a
     * file entry its path below the serial folder, as the expected lists spell out.
     */
    private static List<String> names(List<Pair<String, File>> files) {
        List<String> names = new ArrayList<>();
        for (Pair<String, File> pair : files) {
            names.add(pair.first + pair.second.getName());
        }
        return names;
    }

    @Test
    public void storedFilesListFoldersOrEveryFileNewestNameFirst() throws Exception {
        // Fills storedRecordManager, which must happen before getDir is called.
        Injector.inject(this);
        File root = storedRecordManager.getDir("12345");
        // Five one-byte files spread over two cameras and the top level; the .temp one is a name
        // the listings below are expected to leave out.
        for (String path : new String[]{"cam1/day1/a.mp4", "cam1/day2/b.mp4", "cam2/day1/c.mp4", "cam2/day1/d.mp4.temp", "top.mp4"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1]);
        }
        // With true only the top-level folders come back, in descending name order (cam2 before
        // cam1); top.mp4 is not among them.
        assertEquals(List.of("cam2", "cam1"), names(storedRecordManager.getFiles("12345", true)));
        // With false every file except the .temp one comes back as a path, in descending order, so
        // top.mp4 sorts ahead of cam2/...; the trailing slash on the serial gives the same result.
        assertEquals(List.of("top.mp4", "cam2/day1/c.mp4", "cam1/day2/b.mp4", "cam1/day1/a.mp4"),
                names(storedRecordManager.getFiles("12345/", false)));
        // A serial with no directory yields null rather than an empty list.
        assertNull(storedRecordManager.getFiles("54321", false));
    }

    @Test
    public void byteCountsReadInDecimalOrBinaryUnits() {
        // Below 1000 the count stays in bytes; 1500 / 1000 gives 1.5 kB in decimal units, 1536 /
        // 1024 gives 1.5 KiB in binary, and 5240000 / 1000 / 1000 = 5.24 is shown with one decimal
        // as 5.2 MB.
        assertEquals("999 B", FileUtils.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", FileUtils.humanReadableByteCount(1500, true));
        assertEquals("1.5 KiB", FileUtils.humanReadableByteCount(1536, false));
        assertEquals("5.2 MB", FileUtils.humanReadableByteCount(5240000, true));
    }

    @Test
    public void aRowReusedForNoFileKeepsNothingOfTheFileBefore() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File file = File.createTempFile("rec", ".mp4");
        // Position 1 holds null, which stands for a row with no file behind it.
        FileAdapter adapter = new FileAdapter(screen, Arrays.asList(new Pair<>("", file), null), "x/");
        FileAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        // Binding position 0 first fills the holder from a real file, so the second bind must
        // clear the length text and the click action that the first bind left behind.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.fileLength.getText().toString());
        holder.itemView.performClick();
        // No activity is started by the click, so the row bound to null keeps no click target from
        // the earlier file.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
