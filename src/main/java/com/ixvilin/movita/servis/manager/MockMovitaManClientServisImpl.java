/*
 * Replaces the network calls of MovitaManClientServisImpl for handshake, getData, getStatus,
 * scanCameras and setData with fixed values built locally, logging each call. The remaining
 * overrides pass straight to the parent class, so register, seatSchemas and the callbacks behave
 * as in the parent.
 */
package com.ixvilin.movita.servis.manager;

import android.util.Log;

import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.Camera;
import com.ixvilin.movita.servis.model.SeatSchema;
import com.ixvilin.movita.servis.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.mivaro.and.essentials.annotations.Manager;

@Manager
public class MockMovitaManClientServisImpl extends MovitaManClientServisImpl {

    private String TAG = this.getClass().getSimpleName();

    @Override
    public Boolean register() {
        return super.register();
    }

    @Override
    public void onError(String error) {
        super.onError(error);
    }

    @Override
    public String handshake() {
        Log.v(TAG,"on-handhsake");
        // Returns "authorized" for any password, so DataManager.handshake posts success and runs
        // the handshake scripts.
        return "authorized";
    }

    @Override
    public AppData getData() {
        Log.v(TAG,"on-getdata");
        // Builds one default camera with camera mode on and templateId 1. Seat mode is off, so
        // DataManager.getAppData never starts a seat schema fetch from this data.
        AppData appData = new AppData();
        appData.setCameraList(new ArrayList<>());
        appData.getCameraList().add(new Camera());
        appData.setCameraMode(true);
        appData.setSeatMode(false);
        appData.setTemplateId(1);
        return appData;
    }

    @Override
    public Status getStatus(){
        Log.v(TAG,"on-getdata");
        return new Status();
    }

    @Override
    public Boolean scanCameras(){
        Log.v(TAG,"on-scancameras");
        return true;
    }

    @Override
    public AppData setData(){
        Log.v(TAG,"on-setdata");
        // Returns an empty AppData, which DataManager.setAppData then fills with the cached camera
        // list and the hotspot and video settings before caching it.
        return new AppData();
    }

    @Override
    public List<SeatSchema> seatSchemas(){
        Log.v(TAG,"on-seatSchemas");
        return super.seatSchemas();
    }

    @Override
    public MovitaManRequest<Void> buildRequest(String command) {
        return super.buildRequest(command);
    }

    @Override
    public <T> MovitaManRequest<T> buildRequest(String command, T data) {
        return super.buildRequest(command, data);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
    }

    @Override
    public void onRestartCam(String cameraName) {
        super.onRestartCam(cameraName);
    }
}
