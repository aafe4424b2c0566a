/*
 * Navigation state for the login screen: it navigates to AuthActivity as soon as it is built and
 * switches to MainState once a LoggedinEvent arrives on the main thread.
 */
package com.ixvilin.movita.servis.manager.states;

import com.ixvilin.movita.servis.activity.AuthActivity;
import com.ixvilin.movita.servis.activity.NavigableActivity;
import com.ixvilin.movita.servis.events.LoggedinEvent;
import com.ixvilin.movita.servis.manager.NavigationManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthState extends NavigationState {
    public AuthState(NavigationManager manager) {
        super(manager);
        navigate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLoggedInEvent(LoggedinEvent loggedinEvent) {
        // The new MainState is built and registered on the bus before this state unregisters.
        transition(new MainState(manager));
    }

    @Override
    protected Class<? extends NavigableActivity> getActivity() {
        return AuthActivity.class;
    }
}
