/*
 * Holds in-memory copies of connection and device settings, loading each one lazily from spManager
 * on first read and writing changes back through it. The getters for the IP, plaka, serial,
 * password, app data and selected seat schema check their field first, so a value read once is
 * reused until a setter replaces it. App data and the selected schema are stored through spManager
 * as Gson JSON strings. The schema list, status, temp app data and temp schema live only in
 * memory, where DataManager uses them to stage values around a request to the device.
 */
package com.ixvilin.movita.servis.manager;

import com.google.gson.Gson;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.SeatSchema;
import com.ixvilin.movita.servis.model.Status;

import java.util.List;

import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.Use;

@Manager
public class CacheManager {
    public final static String MMIP = "192.168.1.1";
    /**
     * MMHPORT is the HTTP port that getBaseUrl builds on, while MMPORT is the port
     * DataManager.config hands to the client service.
     */
    public final static int MMHPORT = 8080, MMPORT = 8889;

    @Use
    private SPManager spManager;

    private String ip;
    private Gson gson = new Gson();

    public String getIP() {
        if(ip == null){
            // When spManager has nothing stored, the IP falls back to MMIP, and setIP saves that
            // fallback so later reads find it there.
            if((ip = spManager.getIP())==null){
                ip = MMIP;
                setIP(ip);
            }
        }
        return ip;
    }

    public void setIP(String ip) {
        // Null, empty or blank input is replaced by MMIP, so both the field and the stored value
        // are never empty.
        if(ip==null || ip.trim().isEmpty()){
            ip = MMIP;
        }
        this.ip = ip;
        spManager.setIP(ip);
    }

    public String getBaseUrl(){
        return "http://"+getIP()+":"+MMHPORT;
    }

    public String getRecUrl(){
        return getBaseUrl()+"/Rec/";
    }

    public String getPlaka() {
        if(plaka==null){
            plaka = spManager.getPlaka();
        }
        return plaka;
    }

    public String getSerialEnd(){
        String serial = getSerial();
        // Takes the last five characters of the serial, so "ABC1234567" gives "34567".
        return serial.substring(serial.length()-5);
    }

    public String getSerial() {
        if(serial==null){
            serial = spManager.getSerial();
        }
        return serial;
    }

    private String serial, plaka, password;
    private AppData appData, tempAppData;

    public String getPassword() {
        if(password==null){
            password = spManager.getPassword();
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        spManager.setPassword(password);
    }

    public AppData getAppData() {
        if(appData == null){
            String json = spManager.getAppData();
            if(json!=null){
                appData = gson.fromJson(json, AppData.class);
            }
        }
        return appData;
    }

    public boolean setAppData(AppData appData) {
        this.appData = appData;
        if(appData.getWifiAutoConnect()!=null){
            spManager.setAutoConnect(appData.getWifiAutoConnect());
        }
        if(appData.getSsid()!=null && !appData.getSsid().isEmpty()){
            spManager.setSsid(appData.getSsid());
        }
        if(appData.getWifiPassword()!=null && !appData.getWifiPassword().isEmpty()){
            spManager.setWifiPass(appData.getWifiPassword());
        }
        // The field was assigned above, but it points at the same object, so the cached copy and
        // the stored JSON both carry false here instead of null.
        if(appData.getFirstCamGrow()==null){
            appData.setFirstCamGrow(false);
        }
        // The boolean returned by spManager is what DataManager passes on as the "modified" flag
        // of its onData events.
        return spManager.setAppData(gson.toJson(appData));
    }

    private List<SeatSchema> schemas;
    private SeatSchema selectedSchema;
    private Status status;
    private SeatSchema tempSchema;

    public List<SeatSchema> getSchemas() {
        return schemas;
    }

    public void setSchemas(List<SeatSchema> schemas) {
        this.schemas = schemas;
    }

    public AppData getTempAppData() {
        return tempAppData;
    }

    public void setTempAppData(AppData tempAppData) {
        this.tempAppData = tempAppData;
    }

    public SeatSchema getSelectedSchema() {
        if(selectedSchema==null){
            String json = spManager.getSchema();
            if(json!=null){
                selectedSchema = gson.fromJson(json,SeatSchema.class);
            }
        }
        return selectedSchema;
    }

    public void setSelectedSchema(SeatSchema selectedSchema) {
        String json = null;
        if(selectedSchema!=null){
            json = gson.toJson(selectedSchema);
        }
        // A null schema stores null through spManager, which clears the saved copy, and the field
        // is updated only after that write.
        spManager.setSchema(json);
        this.selectedSchema = selectedSchema;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public SeatSchema getTempSchema() {
        return tempSchema;
    }

    public void setTempSchema(SeatSchema tempSchema) {
        this.tempSchema = tempSchema;
    }
}
