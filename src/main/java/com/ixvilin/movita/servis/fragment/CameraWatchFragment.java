/*
 * Shows one VPlayer per camera from DataManager in a grid and keeps the players playing. onStart
 * builds and starts the players, and onStop cancels pending replays and stops them. When a player
 * stops, its listener schedules play() again on the pool: after 1 s for a timeout, after 5 s for
 * unlisted reasons, and after an APP or USER stop only if a named RestartCamEvent marked that
 * player. A RestartCamEvent without a name tears down every player and rebuilds the set after 1 s.
 */
package com.ixvilin.movita.servis.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.events.RestartCamEvent;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.manager.NavigationManager;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.Camera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.FragmentMeta;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.fragment.BaseFragment;
import org.mivaro.and.essentials.viewgroup.UniformLayout;
import org.mivaro.vplayer.VPlayer;

@FragmentMeta(layoutRes = R.layout.camera_watch_fragment)
public class CameraWatchFragment extends BaseFragment {
    @BindView(R.id.grid_cams)
    private UniformLayout camsGrid;

    @Use
    private DataManager dataManager;

    @Use
    private NavigationManager navigationManager;

    private List<VPlayer> players;
    /**
     * One slot per camera, indexed by list position, holding that player's latest scheduled play()
     * so onStop and restart can cancel it; createCams replaces the array.
     */
    private ScheduledFuture[] scheduledFutures;
    private ScheduledExecutorService executor;
    /**
     * Players stopped by a named RestartCamEvent; an APP or USER stop replays a player only when
     * it is removed from this set.
     */
    private Set<VPlayer> toRestartSet = new HashSet<>();
    /** Runs restart's delayed rebuild; onStop drops it, and onStart builds the players anew. */
    private final Handler handler = new Handler();


    public static CameraWatchFragment newInstance() {
        return new CameraWatchFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Five threads run the delayed play() calls. The pool is created here, before onStart
        // builds any players, and shut down with the view.
        executor = Executors.newScheduledThreadPool(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        executor.shutdownNow();
    }

    /**
     * Appends to players without creating the list, so callers set players to a fresh list first.
     * A null camera list leaves the grid empty and keeps the old futures array.
     */
    public void createCams() {
        List<Camera> cameraList = dataManager.getCamList();

        if (cameraList == null)
            return;

        AppData appData = dataManager.getAppData();
        if (appData != null) {
            camsGrid.setSpanFirst(appData.getFirstCamGrow());
            // The grow flag goes to setSpanFirst and also picks 3 columns instead of 2; without
            // AppData the grid keeps its current settings.
            camsGrid.setColumns(appData.getFirstCamGrow() ? 3 : 2);
        }

        toRestartSet.clear();
        scheduledFutures = new ScheduledFuture[cameraList.size()];

        int i = 0;
        for (Camera camera : cameraList) {
            // finalI fixes this camera's futures slot for the listener lambda, since i changes
            // after the lambda is created.
            int finalI = i++;
            VPlayer player = new VPlayer(getContext(), camera.getName(), false, true, false, null);

            player.setListener(reason -> {
                Log.v(TAG, player.getName() + ": Stopped -- " + reason);

                if (reason == VPlayer.StopReason.TIMEOUT) {
                    // A timeout retries after 1 s and clears any restart mark, because a replay is
                    // already scheduled.
                    scheduledFutures[finalI] = executor.schedule(player::play, 1, TimeUnit.SECONDS);
                    toRestartSet.remove(player);
                } else if(reason == VPlayer.StopReason.APP || reason == VPlayer.StopReason.USER) {
                    // restart only if it was requested by a restart event
                    if(toRestartSet.remove(player)) {
                        scheduledFutures[finalI] = executor.schedule(player::play, 1, TimeUnit.SECONDS);
                    }
                } else {
                    // Any other stop reason waits 5 s before the replay.
                    scheduledFutures[finalI] = executor.schedule(player::play, 5, TimeUnit.SECONDS);
                    toRestartSet.remove(player);
                }

            });

            player.setUrl(camera.prepareUri());

            player.setOnClickListener(v -> {
                // prepareUri runs again at click time, so the single-camera view gets the URI as
                // it is at that moment.
                navigationManager.toSingleCamera(camera.prepareUri(), camera.getName());
            });

            camsGrid.addView(player);
            players.add(player);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // players is null only on the first start; later starts drop the old players and views
        // before rebuilding.
        if (players != null) {
            players.clear();
            camsGrid.removeAllViews();
        }
        players = new ArrayList<>();

        createCams();

        for (VPlayer player : players)
            player.play();
        // Registering after the players exist lets the first restart event find them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Drops a rebuild posted by restart, so it cannot create and start players after the
        // fragment has stopped.
        handler.removeCallbacksAndMessages(null);
        // stop the tasks
        if (scheduledFutures != null) {
            for (ScheduledFuture sf : scheduledFutures) {
                if (sf != null && !sf.isCancelled()) {
                    // cancel(true) also interrupts a play() that is already running on the pool.
                    sf.cancel(true);
                }
            }
        }

        for (VPlayer player : players) {
            player.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartCamEvent(RestartCamEvent event) {
        // No name means a full teardown and rebuild.
        if (event.getCamName() == null || event.getCamName().isEmpty()) {
            restart();
        } else {
            for (VPlayer player : players) {
                if (event.getCamName() != null && !event.getCamName().isEmpty()) {
                    if (!event.getCamName().equals(player.getName()))
                        continue;
                }

                // Each player whose name matches is stopped and marked, so its listener schedules
                // play() one second later when the stop is reported as APP or USER; players that
                // share a name all restart.
                player.stop();
                toRestartSet.add(player);
            }
        }

    }


    /**
     * Cancels every pending replay and detaches each listener before stopping its player, so these
     * stops schedule nothing. After 1 s it clears the grid, then builds and plays a new player set
     * from the current camera list.
     */
    private void restart() {
        if (scheduledFutures != null) {
            for (ScheduledFuture sf : scheduledFutures) {
                if (sf != null && !sf.isCancelled()) {
                    sf.cancel(true);
                }
            }
        }

        for (VPlayer player : players) {
            player.setListener(null);
            player.stop();
        }

        // The fragment's handler is on the main thread, where the event is delivered, so the
        // rebuild also runs there.
        handler.postDelayed(() -> {
            if (players != null) {
                players.clear();
                camsGrid.removeAllViews();
            }
            players = new ArrayList<>();

            createCams();

            for (VPlayer player : players)
                player.play();
        }, 1000);
    }
}
