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
        recordDownloadManager.download(cacheManager.getRecUrl() + "cam2/day1/rec_1000.mp4");
        File file = new File(app.getExternalFilesDir(null), "test");
        Flow.until(file::isFile);
        assertArrayEquals(Files.readAllBytes(device.recordsDir().resolve("cam2/day1/rec_1000.mp4")), Files.readAllBytes(file.toPath()));
    }
}
