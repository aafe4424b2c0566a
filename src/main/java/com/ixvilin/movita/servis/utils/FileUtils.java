package com.ixvilin.movita.servis.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * 1500 bytes give "1.5 kB" with si (powers of 1000) and "1.5 KiB" without (powers of 1024).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * The album folder under the shared Downloads folder, created when missing.
     */
    public static File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), albumName);
        if (!file.exists() && !file.mkdirs()) {
            Log.e("FileUtils", "Directory not created: " + file);
        }
        return file;
    }
}
