// Stand-in for the download library's Utils, written for this project: the id of a download.
package com.downloader.utils;

import com.downloader.internal.ComponentHolder;

import java.io.File;

public class Utils {

    private Utils() {
    }

    /**
     * The same url, folder and name always give the same id, in any process. The folder and
     * name are remembered under the id, so the "database" can look for an unfinished file there.
     */
    public static int getUniqueId(String url, String dirPath, String fileName) {
        int id = (url + File.separator + dirPath + File.separator + fileName).hashCode();
        ComponentHolder.getInstance().getDbHelper().remember(id, dirPath, fileName);
        return id;
    }
}
