/*
 * Coordinates every call to the device through MovitaManClientServisImpl, running each call as a
 * background task via TaskFactory and reporting the results as EventBus events, most of them
 * sticky. register, authenticate and handshake end in a success, unregistered or unauthorized
 * event. Success also runs the handshake scripts, which start the first app data load and read
 * plaka and serial from the device config file. App data, schemas and status are returned at once
 * from CacheManager and refreshed in the background, so fresh values reach callers only through
 * events. The class also subscribes to the error and data-changed events posted by the client
 * service and by ControlManager.
 */
package com.ixvilin.movita.servis.manager;

import android.util.Log;

import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.movita.servis.App;
import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.events.DataChangedEvent;
import com.ixvilin.movita.servis.events.ErrorEvent;
import com.ixvilin.movita.servis.events.EventFactory;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.Camera;
import com.ixvilin.movita.servis.model.SeatSchema;
import com.ixvilin.movita.servis.model.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.PostInit;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.util.TaskFactory;

@Manager
@Subscriber
public class DataManager {
    @Use
    private CacheManager cacheManager;

    @Use
    private MovitaManClientServisImpl movitaManClientServis;
    @Use
    private SPManager spManager;
    @Use
    private App app;

    @PostInit
    public void initialize(){
        Log.v("DataManager", "Initializing");
        EventBus.getDefault().register(this);
    }

    public void config() {
        // Points the client service at the IP from CacheManager and at MMPORT.
        movitaManClientServis.config(cacheManager.getIP(),CacheManager.MMPORT);
    }

    public void register(final String pass){
        // The password is cached first because every request the client service builds reads it
        // from CacheManager.
        cacheManager.setPassword(pass);
        // master password skips registration on the device
        if(pass.equals("MASTER_PASSWORD_PLACEHOLDER")){
            EventBus.getDefault().postSticky(EventFactory.success());
            callHandshakeScripts();
        } else
            TaskFactory.makeSimpleTask(movitaManClientServis::register, registered -> {
                if(registered!=null && registered){
                    EventBus.getDefault().postSticky(EventFactory.success());
                    callHandshakeScripts();
                } else {
                    EventBus.getDefault().postSticky(EventFactory.unregistered());
                }
            });
    }

    public void authenticate(final String pass){
        cacheManager.setPassword(pass);
        handshake();
    }

    public void handshake(){
        TaskFactory.makeSimpleTask(movitaManClientServis::handshake, (reply) -> {
            // A null reply posts nothing. "authorized" and "register" are matched ignoring case,
            // and any other reply counts as unauthorized.
            if(reply!=null){
                if(reply.equalsIgnoreCase("authorized")){
                    EventBus.getDefault().postSticky(EventFactory.success());
                    callHandshakeScripts();
                } else if(reply.equalsIgnoreCase("register")){
                    EventBus.getDefault().postSticky(EventFactory.unregistered());
                } else {
                    EventBus.getDefault().postSticky(EventFactory.unauthorized());
                }
            }
        });
    }

    /**
     * Starts two independent tasks that run side by side. The first sets the device clock to local
     * time in "yyyy-MM-dd HH:mm" form, runs generalControls.sh, and only then reloads the app
     * data. The second reads the config file.
     */
    private void callHandshakeScripts(){
        TaskFactory.makeSimpleTask(() -> {
            movitaManClientServis.scriptExecute(new MovitaManRequest.ScriptRequest(String.format("/root/scripts/setDate.sh %s",new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()))));
            movitaManClientServis.scriptExecute(new MovitaManRequest.ScriptRequest("/root/scripts/generalControls.sh"));
            return null;
        },(x) -> {
            loadAppData();
        });

        TaskFactory.makeSimpleTask(()->{
            try {
                // Reads movita.cfg over HTTP from the base URL. The loop stops once both plaka and
                // serial have been found, and a key that never appears is saved as null.
                HttpURLConnection connection = (HttpURLConnection) new URL(cacheManager.getBaseUrl()+"/conf/movita.cfg").openConnection();
                String plaka = null, serial = null;
                try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))){
                    String line;
                    while ((line = reader.readLine())!=null){
                        if (line.startsWith("plaka=")){
                            // "plaka=" is six characters long and "serial=" seven, so the line
                            // "plaka=ABC" yields "ABC".
                            plaka = line.substring(6);
                            if(serial!=null){
                                break;
                            }
                        } else if (line.startsWith("serial=")){
                            serial = line.substring(7);
                            if(plaka!=null){
                                break;
                            }
                        }
                    }
                }
                // These values go only to spManager, so a plaka or serial that CacheManager has
                // already loaded into its fields is not refreshed by this task.
                spManager.setPlaka(plaka);
                spManager.setSerial(serial);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        },null);
    }

    public void scriptExecute(MovitaManRequest.ScriptRequest request){
        TaskFactory.makeSimpleTask(() -> movitaManClientServis.scriptExecute(request),result -> {
            // Only the exact reply "true" counts as success. Anything else, including null, is
            // posted as an error carrying that text.
            if("true".equals(result)){
                EventBus.getDefault().postSticky(EventFactory.scriptResult());
            } else {
                EventBus.getDefault().postSticky(EventFactory.error(result));
            }
        });
    }

    public void loadAppData(){
        getAppData(true);
    }

    public AppData getAppData(){
        return getAppData(false);
    }

    public void setAppData(AppData appData){
        // The temp copy has to be set before the task starts, because the client's setData reads
        // the payload from CacheManager.
        cacheManager.setTempAppData(appData);
        TaskFactory.makeSimpleTask(movitaManClientServis::setData,(res) -> {
            if(res!=null){
                // The reply keeps the device's new values, but the camera list, hotspot name and
                // password, and video output are taken from the cached copy.
                AppData old = getAppData(false);
                res.setCameraList(old.getCameraList());
                res.setWifiHotSpotName(old.getWifiHotSpotName());
                res.setWifiHotSpotPass(old.getWifiHotSpotPass());
                res.setVideoOutput(old.getVideoOutput());
                boolean modified = cacheManager.setAppData(res);
                cacheManager.setTempAppData(null);
                // Commits the schema staged with setTempSchema. If nothing was staged, this clears
                // the selected schema.
                cacheManager.setSelectedSchema(cacheManager.getTempSchema());
                EventBus.getDefault().postSticky(EventFactory.onData(res, modified));
            }
        });
    }

    /**
     * Returns the cached data at once, which may be null. When force is set or nothing is cached,
     * a fetch runs, and its result arrives later as a sticky onData event.
     */
    private AppData getAppData(boolean force){
        AppData cached = cacheManager.getAppData();
        if(force||cached==null) {
            TaskFactory.makeSimpleTask(movitaManClientServis::getData,(res) -> {
                if(res!=null){
                    boolean modified = cacheManager.setAppData(res);
                    // Seat schemas are fetched only when seat mode is on and either no schema is
                    // selected or the selected one has a different templateId.
                    if(res.getSeatMode() == Boolean.TRUE && (cacheManager.getSelectedSchema() ==null || !cacheManager.getSelectedSchema().getTemplateId().equals(res.getTemplateId()))){
                        getSeatSchemas();
                    }
                    EventBus.getDefault().postSticky(EventFactory.onData(res,modified));
                }
            });
        }
        return cached;
    }

    public void scanCameras(){
        TaskFactory.makeSimpleTask(movitaManClientServis::scanCameras,(res) -> {
        });
    }

    /**
     * Returns the last known status. The new status is posted later as a non-sticky onStatus
     * event.
     */
    public Status getStatus() {
        TaskFactory.makeSimpleTask(movitaManClientServis::getStatus,(res) -> {
            if(res!=null){
                cacheManager.setStatus(res);
                EventBus.getDefault().post(EventFactory.onStatus(res));
            }
        });
        return cacheManager.getStatus();
    }

    public List<SeatSchema> getSeatSchemas(){
        // Returns the cached list or null. A fetch runs only while nothing is cached, so once a
        // list is stored it is never fetched again.
        List<SeatSchema> res = cacheManager.getSchemas();
        if(res==null){
            TaskFactory.makeSimpleTask(movitaManClientServis::seatSchemas,(schemas) -> {
                if(schemas!=null){
                    cacheManager.setSchemas(schemas);
                    AppData appData = cacheManager.getAppData();
                    // Picks the first schema whose templateId matches the app data and posts
                    // onData again with modified true, so listeners see the newly selected schema.
                    if(appData!=null && appData.getSeatMode() == Boolean.TRUE && (cacheManager.getSelectedSchema() ==null || !cacheManager.getSelectedSchema().getTemplateId().equals(appData.getTemplateId()))){
                        for (SeatSchema schema: schemas) {
                            if(schema.getTemplateId().equals(appData.getTemplateId())){
                                cacheManager.setSelectedSchema(schema);
                                EventBus.getDefault().postSticky(EventFactory.onData(appData, true));
                                break;
                            }
                        }
                    }
                    EventBus.getDefault().post(EventFactory.onSchemas());
                }
            });
        }
        return res;
    }

    public List<Camera> getCamList(){
        AppData appData = cacheManager.getAppData();
        if(appData!=null){
            return appData.getCameraList();
        }
        return null;
    }

    @Subscribe
    public void onError(ErrorEvent errorEvent){
        // A network error triggers a Wi-Fi reconnect with the stored SSID and password only when
        // auto connect is on, as saved by CacheManager.setAppData.
        if(errorEvent.getType() == ErrorEvent.Type.NET && spManager.isAutoConnect()){
            App.connectToNetworkWPA(app, spManager.getSsid(), spManager.getWifiPass());
        } else if(errorEvent.getType() == ErrorEvent.Type.AUTH){
            EventBus.getDefault().postSticky(EventFactory.unauthorized());
        }
    }

    @Subscribe
    public void onDataChanged(DataChangedEvent dataChangedEvent){
        loadAppData();
    }
}
