/*
 * Settings hub built on MainActivity. Three buttons open the camera, seat and device setup
 * screens, and getDrawerId reports nav_setup as the drawer entry for this screen.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.widget.Button;

import com.ixvilin.movita.servis.R;

import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;

@ActivityMeta(layoutRes = R.layout.activity_setup, titleId = R.string.title_activity_settings, toolbarId = R.id.toolbar)
public class SetupActivity extends MainActivity {

    @BindView(R.id.button1)
    private Button cameraSetupButton;
    @BindView(R.id.button2)
    private Button seatSetupButton;
    @BindView(R.id.button3)
    private Button deviceSetupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each button starts its child screen with an intent from newIntent and passes nothing
        // along, since each of these screens reads its data from the managers itself.
        cameraSetupButton.setOnClickListener(view-> startActivity(newIntent(SetupCameraActivity.class)));
        seatSetupButton.setOnClickListener(view-> startActivity(newIntent(SetupSeatActivity.class)));
        deviceSetupButton.setOnClickListener(view-> startActivity(newIntent(SetupDeviceActivity.class)));
    }

    @Override
    public int getDrawerId() {
        return R.id.nav_setup;
    }
}
