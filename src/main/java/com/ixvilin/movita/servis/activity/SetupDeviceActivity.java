/*
 * Edits the Wi-Fi hotspot name and password and the video output, applying each change by running
 * a shell script through dataManager.scriptExecute. The cached app data is updated before the
 * script runs, so a ScripResultEvent only hides progress and toasts success. An ErrorEvent reloads
 * the app data, and the AppDataEvent that follows puts the stored values back into the fields.
 * onStart fills the fields from the cached app data each time the screen becomes visible.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.annotation.Subscriber;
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
@ActivityMeta(layoutRes = R.layout.activity_setup_device, titleId = R.string.setup_device_settings)
public class SetupDeviceActivity extends SetupChildActivity {

    @Use
    private DataManager dataManager;

    @BindView(R.id.wifiName)
    protected EditText wifiName;
    @BindView(R.id.wifiPassword)
    protected EditText wifiPassword;
    @BindView(R.id.save)
    protected Button save;
    @BindView(R.id.hdmi)
    protected SwitchCompat hdmi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        save.setOnClickListener(view -> {

            String name = wifiName.getText().toString();
            String password = wifiPassword.getText().toString();

            // Both values need at least eight characters and no spaces. MyWifi, with six
            // characters, is refused as too short, and my wifi12 is refused for its space.
            if (name.length() < 8 || password.length() < 8)
                showToast(R.string.wifi_name_pass_short, true);
            else if (!name.contains(" ") && !password.contains(" ")) {
                showProgressBar();
                AppData data = dataManager.getAppData();
                data.setWifiHotSpotName(name);
                data.setWifiHotSpotPass(password);
                // Both values are single-quoted by shellQuote, so they reach the script as exactly
                // two arguments.
                dataManager.scriptExecute(new MovitaManRequest.ScriptRequest(String.format("/root/scripts/wifiHotspotNameChange.sh %s %s", shellQuote(name), shellQuote(password))));
            }else
                showToast(R.string.wifi_name_password_space, true);
        });

        hdmi.setOnClickListener(view -> {
            showProgressBar();
            AppData data = dataManager.getAppData();
            // On click the switch already shows its new state, so checked selects HDMI and
            // unchecked selects AV.
            String video = hdmi.isChecked()? "HDMI":"AV";
            data.setVideoOutput(video);
            dataManager.scriptExecute(new MovitaManRequest.ScriptRequest(String.format("/root/scripts/videoOutput.sh %s", video)));

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideProgressBar();
        AppData appData = dataManager.getAppData();
        init(appData);
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' (close the quote, add
     * an escaped quote, reopen), so the shell reads the text literally. For example, it's becomes
     * 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private void init(AppData appData){
        wifiName.setText(appData.getWifiHotSpotName());
        wifiPassword.setText(appData.getWifiHotSpotPass());
        // Any video output other than HDMI, including null, leaves the switch off.
        hdmi.setChecked("HDMI".equals(appData.getVideoOutput()));
    }

    @Subscribe
    public void onAppDataEvent(AppDataEvent event){
        hideProgressBar();
        init(event.getAppData());
    }

    @Subscribe
    public void onScripResultEvent(ScripResultEvent event){
        hideProgressBar();
        Toast.makeText(this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onError(ErrorEvent event){
        dataManager.loadAppData();
        Toast.makeText(this, R.string.toast_not_saved, Toast.LENGTH_SHORT).show();
    }
}
