/*
 * Start screen that asks for the device IP, prefilled from the cache manager. From here the user
 * either continues to the main flow through navigationManager.afterSplash or opens the downloaded
 * records.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.manager.CacheManager;

import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;

@ActivityMeta(layoutRes = R.layout.activity_splash, fullscreen = true)
public class SplashActivity extends NavigableActivity {

    @Use
    private CacheManager cacheManager;

    @BindView(R.id.edit_ip)
    private EditText ip;
    @BindView(R.id.continue_button)
    private Button continueBtn;
    @BindView(R.id.records_button)
    private Button recordsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ip.setHint("192.168.1.1");
        ip.setText(cacheManager.getIP());

        continueBtn.setOnClickListener(this::onContinue);
        recordsBtn.setOnClickListener(this::onRecords);
    }

    private void onRecords(View view) {
        // Starts at the root of the downloaded records: an empty path, marked as a directory.
        startActivity(newIntent(DownloadedRecordsActivity.class).putExtra("path", "").putExtra("isDir", true));
    }

    private void onContinue(View view) {
        // The field and button are disabled before the IP is saved and navigation is posted, so a
        // second tap cannot run afterSplash twice.
        ip.setEnabled(false);
        cacheManager.setIP(ip.getText().toString());
        continueBtn.setEnabled(false);
        // Posting defers afterSplash until the current click handling has returned.
        new Handler().post(() -> navigationManager.afterSplash(this));
    }
}
