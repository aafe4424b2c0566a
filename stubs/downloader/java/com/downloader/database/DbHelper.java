// Stand-in for the download library's database, written for this project: remembers how far each
// unfinished download got. It keeps that in memory and, for a download of an earlier run of the
// app, reads it from the files beside the download: <name>.temp (the bytes so far) and
// <name>.total.temp (the whole size and the address; its name ends in .temp so record lists skip
// it like the .temp file).
package com.downloader.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class DbHelper {

    private final Map<Integer, DownloadModel> models = new HashMap<>();
    // Folder and file name of each id seen, so find(id) knows where to look on disk.
    private final Map<Integer, String[]> places = new HashMap<>();

    public synchronized void remember(int id, String dirPath, String fileName) {
        places.put(id, new String[]{dirPath, fileName});
    }

    /**
     * Returns null when the download is unknown or finished.
     */
    public synchronized DownloadModel find(int id) {
        DownloadModel model = models.get(id);
        if (model != null) return model;
        String[] place = places.get(id);
        if (place == null) return null;
        File temp = tempFile(place[0], place[1]);
        if (!temp.isFile()) return null;
        return new DownloadModel(id, temp.length(), readTotal(totalFile(place[0], place[1])));
    }

    public synchronized DownloadModel update(int id, long downloadedBytes, long totalBytes) {
        DownloadModel model = new DownloadModel(id, downloadedBytes, totalBytes);
        models.put(id, model);
        return model;
    }

    public synchronized void remove(int id) {
        models.remove(id);
    }

    public static File tempFile(String dirPath, String fileName) {
        return new File(dirPath, fileName + ".temp");
    }

    public static File totalFile(String dirPath, String fileName) {
        return new File(dirPath, fileName + ".total.temp");
    }

    /**
     * The first line of the sidecar file: the whole size, -1 when unknown.
     */
    public static long readTotal(File totalFile) {
        try {
            return Long.parseLong(readLine(totalFile, 0).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The second line of the sidecar file: the address the bytes came from.
     */
    public static String readUrl(File totalFile) {
        return readLine(totalFile, 1);
    }

    public static void writeTotal(File totalFile, long totalBytes, String url) throws IOException {
        Writer writer = new FileWriter(totalFile);
        try {
            writer.write(totalBytes + "\n" + url + "\n");
        } finally {
            writer.close();
        }
    }

    private static String readLine(File file, int index) {
        if (!file.isFile()) return "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = "";
                for (int i = 0; i <= index && line != null; i++) {
                    line = reader.readLine();
                }
                return line == null ? "" : line;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
