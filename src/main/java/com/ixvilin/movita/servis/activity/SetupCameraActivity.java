/*
 * Lists the cameras from the cached app data and lets the user rescan them. The scan menu item
 * starts dataManager.scanCameras and shows a progress dialog. When that dialog's callback fires,
 * the dialog is dismissed and the app data is reloaded; the resulting AppDataEvent then swaps the
 * new camera list into the existing adapter. Script results and errors also arrive as events: a
 * result toasts that the settings were saved, while an error reloads the app data and toasts that
 * they were not.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.adapter.CameraSettingListAdapter;
import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.dialog.ScanCameraProgressDialog;
import com.ixvilin.movita.servis.events.AppDataEvent;
import com.ixvilin.movita.servis.events.ErrorEvent;
import com.ixvilin.movita.servis.events.ScripResultEvent;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.model.AppData;

import org.greenrobot.eventbus.Subscribe;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;

@Subscriber
@ActivityMeta(layoutRes = R.layout.activity_setup_camera, titleId = R.string.setup_cam_settings)
public class SetupCameraActivity extends SetupChildActivity {

    @Use
    private DataManager dataManager;

    @BindView(R.id.list)
    protected RecyclerView recyclerView;

    private ScanCameraProgressDialog scanCameraProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideProgressBar();
        AppData appData = dataManager.getAppData();
        // A new adapter is made on every start, so the list reflects the current app data after
        // returning from another screen. The adapter also receives dataManager.
        CameraSettingListAdapter adapter = new CameraSettingListAdapter(this, appData.getCameraList(),dataManager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setup_camera, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_scan_cameras){
            dataManager.scanCameras();
            // The callback passed here receives the dialog. It dismisses the dialog, shows
            // progress and reloads the app data.
            scanCameraProgressDialog = new ScanCameraProgressDialog(dialog -> {
                dialog.dismiss();
                showProgressBar();
                dataManager.loadAppData();
            });
            scanCameraProgressDialog.show(getSupportFragmentManager(), "progress");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onAppDataEvent(AppDataEvent event){
        hideProgressBar();
        // Relies on onStart having set the adapter before any AppDataEvent arrives. The cast holds
        // because onStart only installs a CameraSettingListAdapter.
        CameraSettingListAdapter adapter = (CameraSettingListAdapter) recyclerView.getAdapter();
        adapter.setData(event.getAppData().getCameraList());
    }

    @Subscribe
    public void onScripResultEvent(ScripResultEvent event){
        hideProgressBar();
        Toast.makeText(this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onError(ErrorEvent event){
        // Reloading brings the list back to the stored app data through the next AppDataEvent.
        dataManager.loadAppData();
        Toast.makeText(this, R.string.toast_not_saved, Toast.LENGTH_SHORT).show();
    }
}
