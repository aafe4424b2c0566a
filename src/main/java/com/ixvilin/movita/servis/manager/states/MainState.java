/*
 * Navigation state after login that routes between the main and setup screens based on the latest
 * app data. It does not navigate on construction. Instead, the sticky AppDataEvent, if one has
 * been posted, is delivered once the base constructor registers; it supplies the data and triggers
 * navigate(). A failed AuthEvent hands control back to AuthState.
 */
package com.ixvilin.movita.servis.manager.states;

import android.content.Intent;

import com.ixvilin.movita.servis.activity.MainActivity;
import com.ixvilin.movita.servis.activity.MultiCameraActivity;
import com.ixvilin.movita.servis.activity.NavigableActivity;
import com.ixvilin.movita.servis.activity.SetupActivity;
import com.ixvilin.movita.servis.activity.SetupChildActivity;
import com.ixvilin.movita.servis.events.AppDataEvent;
import com.ixvilin.movita.servis.events.AuthEvent;
import com.ixvilin.movita.servis.manager.NavigationManager;
import com.ixvilin.movita.servis.model.AppData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainState extends NavigationState {

    private boolean dataChanged;
    private AppData appData;

    public MainState(NavigationManager manager) {
        super(manager);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAppDataEvent(AppDataEvent appDataEvent) {
        appData = appDataEvent.getAppData();
        // Decides in navigate() whether an open MainActivity is rebuilt or just brought to the
        // front.
        dataChanged = appDataEvent.isModified();
        navigate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAuthEvent(AuthEvent authEvent) {
        if (!authEvent.isAuthenticated()) {
            transition(new AuthState(manager));
        }
    }

    @Override
    public void navigate() {
        NavigableActivity currentActivity = manager.getCurrentActivity();
        if (currentActivity instanceof MainActivity) {
            Intent intent = currentActivity.newIntent(currentActivity.getClass());
            // Changed data restarts MainActivity as a new instance so it rebuilds from the new
            // data. Unchanged data reuses the existing instance.
            if (dataChanged) {
                currentActivity.startActivity(intent);
                currentActivity.finish();
            } else {
                currentActivity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        } else if (currentActivity instanceof SetupChildActivity) {
            // setup child screens are left in place
        } else {
            // Any other screen is replaced by the target of getActivity(), evaluated with the
            // latest appData.
            currentActivity.startActivity(currentActivity.newIntent(getActivity()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            currentActivity.finish();
        }
    }

    @Override
    protected Class<? extends NavigableActivity> getActivity() {
        // Returns SetupActivity only when setup is flagged as needed. Every other case, including
        // no data yet, returns MultiCameraActivity.
        if (appData == null) {
            return MultiCameraActivity.class;
        }

        if (appData.isSetupNeeded() == Boolean.TRUE) {
            return SetupActivity.class;
        }
        if (appData.getSeatMode() == Boolean.TRUE) {
            return MultiCameraActivity.class;
        }
        return MultiCameraActivity.class;
    }
}
