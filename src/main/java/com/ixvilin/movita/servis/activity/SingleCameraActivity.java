/*
 * Plays one camera stream, taking its address and name from the uri and name extras, with the
 * player's controls hidden. Playback starts in onStart and stops in onStop, and the player is
 * released in onDestroy. A RestartCamEvent for this camera stops the player and schedules replay
 * on it one second later.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.events.RestartCamEvent;

import org.greenrobot.eventbus.Subscribe;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.vplayer.VPlayer;

@Subscriber
@ActivityMeta(layoutRes = R.layout.activity_single_camera, titleId = R.string.title_activity_single)
public class SingleCameraActivity extends NavigableActivity {

    /**
     * Intent extra keys. The name is also the value that restart events are matched against.
     */
    public static String URIKEY = "uri";
    public static String NAMEKEY = "name";

    @BindView(R.id.player)
    private VPlayer player;

    private String uri;
    private String name;
    /** Plays again a second after a restart event's stop, as the live grid does. */
    private final Runnable replay = () -> player.play();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uri = getIntent().getStringExtra(URIKEY);
        name = getIntent().getStringExtra(NAMEKEY);
        player.setUrl(uri);
        player.setName(name);
        player.hideControls();
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending replay, so a restart event just before leaving cannot start the player
        // again after it has been stopped.
        player.removeCallbacks(replay);
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only here, after onStop has stopped it, so a later onStart can still play the
        // same player.
        player.destroyPlayer();
    }

    @Subscribe
    public void onRestartCamEvent(RestartCamEvent event){
        // A null or empty camera name restarts every camera; otherwise only the matching one.
        if (event.getCamName() == null || event.getCamName().isEmpty() || event.getCamName().equals(name)) {
            player.stop();
            player.postDelayed(replay, 1000);
        }
    }
}
