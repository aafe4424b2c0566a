/*
 * Static helpers that each create a new event object, so callers post events without calling
 * constructors. The three auth helpers encode state as registered, then authenticated. error
 * passes the string mapping to ErrorEvent, and restartCam passes its name through unchanged.
 */
package com.ixvilin.movita.servis.events;

import android.util.Log;

import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.Status;

public class EventFactory {
    public static AuthEvent unregistered() {
        Log.v("AE", "unreg");
        return new AuthEvent(false, false);
    }

    public static AuthEvent unauthorized() {
        return new AuthEvent(true, false);
    }

    public static AuthEvent success() {
        return new AuthEvent(true, true);
    }

    public static ErrorEvent error(String error) {
        return new ErrorEvent(error);
    }

    public static LoggedinEvent loggedIn() { return new LoggedinEvent(); }

    public static AppDataEvent onData(AppData appData, boolean modified) {
        return new AppDataEvent(appData, modified);
    }

    public static SchemasEvent onSchemas() {
        return new SchemasEvent();
    }

    public static StatusEvent onStatus(Status status) {
        return new StatusEvent(status);
    }

    /**
     * A null or empty name makes CameraWatchFragment rebuild every player; any other name restarts
     * only the players with that name.
     */
    public static RestartCamEvent restartCam(String camName) {
        return new RestartCamEvent(camName);
    }

    public static DataChangedEvent dataChanged() {
        return new DataChangedEvent();
    }

    public static ScripResultEvent scriptResult() {
        return new ScripResultEvent();
    }


}
