/*
 * Builds a combined screen from the flags in DataManager's AppData. Camera mode places a
 * CameraWatchFragment in the cameras container, and seat mode reveals the seats container and
 * places a SeatsFragment in it. Both checks run only in onCreate, so a flag change takes effect
 * only when the activity is created again.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.fragment.CameraWatchFragment;
import com.ixvilin.movita.servis.fragment.SeatsFragment;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.model.AppData;

import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;

@ActivityMeta(layoutRes = R.layout.activity_multi_camera, titleId = R.string.title_activity_multi, toolbarId = R.id.toolbar)
public class MultiCameraActivity extends MainActivity {

    @BindView(R.id.all)
    private FrameLayout frameLayout;

    @BindView(R.id.cameras_content)
    private FrameLayout camerasFrame;

    @Use
    private DataManager dataManager;

    private AppData appData;

    private int handlerId;

    private CameraWatchFragment cameraWatchFragment;
    private SeatsFragment seatsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = dataManager.getAppData();
        // Without AppData, no fragment is added and the screen shows only its layout.
        if(appData == null){
            return;
        }
        if(appData.getCameraMode() == Boolean.TRUE){
            // The camera fragment is added only when the layout contains the cameras container.
            if(camerasFrame != null){
                if(cameraWatchFragment == null){
                    cameraWatchFragment = CameraWatchFragment.newInstance();
                    // The tags "CAM_FR" and "SEAT_FR" let FragmentManager.findFragmentByTag find
                    // these fragments again.
                    getSupportFragmentManager().beginTransaction().replace(R.id.cameras_content,cameraWatchFragment,"CAM_FR").commit();
                }
            }
        }else{
            if(cameraWatchFragment != null){
                getSupportFragmentManager().beginTransaction().remove(seatsFragment).commit();
                cameraWatchFragment = null;
            }
        }
        if(appData.getSeatMode() == Boolean.TRUE && seatsFragment == null){
            // The live seat grid shares the screen with the cameras.
            findViewById(R.id.seats_content).setVisibility(View.VISIBLE);
            seatsFragment = SeatsFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.seats_content,seatsFragment,"SEAT_FR").commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getDrawerId() {
        return R.id.nav_multi;
    }


}
