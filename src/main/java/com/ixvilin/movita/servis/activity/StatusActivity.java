/*
 * Shows device status as read-only text fields. The fields are filled from DataManager's status
 * when the activity starts, then from the Status in each StatusEvent, all through update. Flags
 * become connected, available or inserted labels, coordinates and storage become text, and the
 * serial number comes from CacheManager rather than from the status.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.events.StatusEvent;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.model.Status;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;

@Subscriber
@ActivityMeta(layoutRes = R.layout.activity_status, titleId = R.string.title_activity_status, toolbarId = R.id.toolbar)
public class StatusActivity extends MainActivity {

    @Use
    private CacheManager cacheManager;
    @Use
    private DataManager dataManager;

    @BindView(R.id.st_sim)
    private TextView sim;
    @BindView(R.id.st_gps)
    private TextView gps;
    @BindView(R.id.st_internet)
    private TextView internet;
    @BindView(R.id.st_lat)
    private TextView lat;
    @BindView(R.id.st_longitude)
    private TextView lon;
    @BindView(R.id.st_record_space)
    private TextView recordSpace;
    @BindView(R.id.st_last_gps)
    private TextView lastGps;
    @BindView(R.id.st_gps_module)
    private TextView gpsModule;
    @BindView(R.id.st_gsm_module)
    private TextView gsmModule;
    private boolean busy;
    @BindView(R.id.serial)
    private TextView serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills the fields as soon as the screen becomes visible, so they are not blank until the
        // next event arrives.
        update(dataManager.getStatus());
    }


    @Override
    public int getDrawerId() {
        return R.id.nav_status;
    }

    public void update(Status status) {
        // A null status returns before any view is touched, so the values already on screen stay
        // as they are.
        if (status == null) return;
        internet.setText(status.isInternet() ? R.string.connected : R.string.not_connected);
        gps.setText(status.isGps() ? R.string.available : R.string.not_available);
        sim.setText(status.isSim() ? R.string.inserted : R.string.not_inserted);
        gpsModule.setText(status.isGpsModuleStatus() ? R.string.inserted : R.string.not_inserted);
        gsmModule.setText((status.isGsmModuleStatus() ? R.string.inserted : R.string.not_inserted));
        lat.setText(String.valueOf(status.getLat()));
        lon.setText(String.valueOf(status.getLng()));
        // The preformatted storage strings win when present: space "32" with size "64" shows "32
        // GB / 64 GB", while a space string with no size string is shown as is, without a unit.
        String recordSpaceString = status.getRecordSpaceString();
        if (recordSpaceString != null) {
            String recordSizeString = status.getRecordSizeString();
            recordSpace.setText(recordSizeString != null ? recordSpaceString + " GB / " + recordSizeString + " GB" : recordSpaceString);
        } else {
            // Without a space string, the raw value is integer-divided by 1,048,000, so 5,240,000
            // gives 5 and shows "5 GB". A result of 0 or less shows the fixed "120 GB" label
            // instead.
            int space = (int) status.getRecordSpace() / (1048 * 1000);
            recordSpace.setText(space > 0 ? space + " GB" : "120 GB");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // The last GPS time is taken as milliseconds since the epoch and printed as day.month.year
        // hours:minutes in the device's default time zone.
        lastGps.setText(sdf.format(new Date(status.getLastGpsTime())));
        serial.setText(cacheManager.getSerial());
    }

    /**
     * EventBus delivers each event on the main thread, queued after earlier posts, so update can
     * write to the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onStatusEvent(StatusEvent event) {
        update(event.getStatus());
    }
}
