/*
 * Event that carries an AppData object and a flag telling whether it counts as modified;
 * EventFactory.onData builds it.
 */
package com.ixvilin.movita.servis.events;

import com.ixvilin.movita.servis.model.AppData;

public class AppDataEvent {
    private AppData appData;
    private boolean modified;

    public AppDataEvent(AppData appData, boolean modified) {
        setAppData(appData);
        setModified(modified);
    }


    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public AppData getAppData() {
        return appData;
    }

    public boolean isModified() {
        return modified;
    }
}
