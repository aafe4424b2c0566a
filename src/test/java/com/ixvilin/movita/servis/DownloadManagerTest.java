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

    @Test
    public void downloadManagerDownloadsAnAddress() throws Exception {
        DeviceStandIn device = Flow.reset();
        Flow.passwordScreen();
        Injector.inject(this);
        // Two recordings of one name, from two cameras, are both kept.
        for (String record : new String[]{"cam1/day1/rec_0900.mp4", "cam2/day1/rec_0900.mp4"}) {
            recordDownloadManager.download(cacheManager.getRecUrl() + record);
            File file = new File(app.getExternalFilesDir(null), "Rec/" + record);
            Flow.until(file::isFile);
        }
        for (String record : new String[]{"cam1/day1/rec_0900.mp4", "cam2/day1/rec_0900.mp4"}) {
            assertArrayEquals(Files.readAllBytes(device.recordsDir().resolve(record)),
                    Files.readAllBytes(new File(app.getExternalFilesDir(null), "Rec/" + record).toPath()));
        }
    }
}
