/*
 * Plays one record in the VPlayer view. Its address comes either from the data URI of an opening
 * link or from the URLPATH extra, and the URI wins when both exist. The title is the last path
 * segment of the URI or, for the extra, the address with the cached record URL removed. The player
 * is stopped in onStop.
 */
package com.ixvilin.movita.servis.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.manager.CacheManager;

import org.mivaro.and.essentials.activity.BaseActivity;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.vplayer.VPlayer;

@ActivityMeta(layoutRes = R.layout.activity_record_play)
public class RecordPlayActivity extends BaseActivity {

    @Use
    private CacheManager cacheManager;

    @BindView(R.id.player)
    protected VPlayer player;

    public static final String URLPATH = "urlpath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();

        String urlString = getIntent().getStringExtra(URLPATH);

        if (appLinkData != null) {
            player.setUrl(appLinkData.toString());
            Log.v("Uri", appLinkData.toString());
            setTitle(appLinkData.getPathSegments().get(appLinkData.getPathSegments().size() - 1));
        } else {
            player.setUrl(urlString);
            Log.v("URL", urlString);
            // For example, the record URL followed by cam1/a.mp4 gives the title cam1/a.mp4.
            setTitle(urlString.replace(cacheManager.getRecUrl(), ""));
        }

        player.setAuditionOn(false);
        player.play();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("PRA", "onStop");
        // Stopping here ends playback whenever the screen leaves view, and nothing restarts it in
        // onStart.
        player.stop();
    }
}
