// Stand-in for the download library's ComponentHolder, written for this project: holds the one
// DbHelper.
package com.downloader.internal;

import com.downloader.database.DbHelper;

public class ComponentHolder {

    private static final ComponentHolder instance = new ComponentHolder();

    private final DbHelper dbHelper = new DbHelper();

    private ComponentHolder() {
    }

    public static ComponentHolder getInstance() {
        return instance;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }
}
