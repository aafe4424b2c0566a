/*
 * Maps each device operation onto a named MovitaManClient request, together with the type its
 * reply is read as. Every request carries the password currently cached in CacheManager and the
 * source "MovitaServis". The client's callbacks for errors, data changes and camera restarts are
 * posted again as EventBus events, which DataManager and other subscribers handle.
 */
package com.ixvilin.movita.servis.manager;

import android.util.Log;

import com.ixvilin.arizto.common.manager.MovitaManClient;
import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.movita.servis.events.ErrorEvent;
import com.ixvilin.movita.servis.events.EventFactory;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.SeatSchema;
import com.ixvilin.movita.servis.model.Status;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.Use;

@Manager
public class MovitaManClientServisImpl extends MovitaManClient {

    @Use
    private CacheManager cacheManager;

    public Boolean register(){
        // Sends the "setPassword" command, which carries whatever password DataManager.register
        // has just cached.
        return makeRequest(buildRequest("setPassword"), Boolean.class);
    }

    public String handshake(){
        return makeRequest(buildRequest("handShake"),String.class);
    }


    public AppData getData(){
        return makeRequest(buildRequest("getData"), AppData.class);
    }

    public Status getStatus(){
        return makeRequest(buildRequest("getStatus"), Status.class);
    }

    public Boolean scanCameras(){
        return makeRequest(buildRequest("searchCamera"), Boolean.class);
    }

    public String scriptExecute(MovitaManRequest.ScriptRequest script){
        return makeRequest(buildRequest("scriptExecute").request(script), String.class);
    }

    public AppData setData(){
        // Sends the temp app data from CacheManager, so DataManager.setAppData must have stored it
        // before this runs.
        return makeRequest(buildRequest("setData", cacheManager.getTempAppData()), AppData.class);
    }

    public List<SeatSchema> seatSchemas(){
        // SeatSchema.class is passed along with List.class so that the reply's elements can be
        // typed as SeatSchema.
        return makeRequest(buildRequest("KSS Schema"), List.class, SeatSchema.class);
    }

    public MovitaManRequest<Void> buildRequest(String command) {
        return new MovitaManRequest<Void>(command, cacheManager.getPassword())
                .source("MovitaServis");
    }

    public <T> MovitaManRequest<T> buildRequest(String command, T data) {
        return new MovitaManRequest<T>(command, cacheManager.getPassword(), data)
                .source("MovitaServis");
    }

    @Override
    public void onError(String error) {
        Log.v("MMC", "error: "+error);
        // This ErrorEvent reaches DataManager.onError, which reconnects Wi-Fi or posts
        // unauthorized depending on the event's type.
        EventBus.getDefault().post(new ErrorEvent(error));
    }

    @Override
    public void onDataChanged() {
        EventBus.getDefault().post(EventFactory.dataChanged());
    }

    @Override
    public void onRestartCam(String cameraName) {
        EventBus.getDefault().post(EventFactory.restartCam(cameraName));
    }
}
