/*
 * Downloads two records by address through RecordDownloadManager after reaching the password
 * screen, then compares each saved file byte for byte with the device's copy.
 */
package com.ixvilin.movita.servis;

import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.RecordDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.device.DeviceStandIn;

import static org.junit.Assert.assertArrayEquals;

/**
 * RecordDownloadManager keeps the app's files folder from its start, so it has a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Use
    private RecordDownloadManager recordDownloadManager;
    @Use
    private CacheManager cacheManager;
    @Use
    private App app;

    private File saved(String record) {
        // Target of a download: Rec/ under the app's external files folder plus the record's path,
        // for example Rec/cam1/day1/rec_0900.mp4.
        return new File(app.getExternalFilesDir(null), "Rec/" + record);
    }

    @Test
    public void downloadManagerDownloadsAnAddress() throws Exception {
        DeviceStandIn device = Flow.reset();
        Flow.passwordScreen();
        Injector.inject(this);
        // Two recordings of one name, from two cameras, are both kept.
        String[] records = {"cam1/day1/rec_0900.mp4", "cam2/day1/rec_0900.mp4"};
        for (String record : records) {
            // The address is getRecUrl() followed by the record's path under the device's records
            // folder.
            recordDownloadManager.download(cacheManager.getRecUrl() + record);
            // Downloads run in the background, so this polls the looper for up to ten seconds
            // until the file exists, one record at a time.
            Flow.until(saved(record)::isFile);
        }
        for (String record : records) {
            assertArrayEquals(Files.readAllBytes(device.recordsDir().resolve(record)), Files.readAllBytes(saved(record).toPath()));
        }
    }
}
