/*
 * Base of the navigation state machine. Each state registers itself on the default EventBus when
 * built and picks its target activity through getActivity(). It unregisters when it hands over to
 * the next state through the manager.
 */
package com.ixvilin.movita.servis.manager.states;

import com.ixvilin.movita.servis.activity.NavigableActivity;
import com.ixvilin.movita.servis.events.ErrorEvent;
import com.ixvilin.movita.servis.manager.NavigationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class NavigationState {
    protected NavigationManager manager;
    private Class<? extends NavigableActivity> activity;

    public NavigationState(NavigationManager manager) {
        this.manager = manager;
        // Runs before subclass fields are initialised, so getActivity() here sees their default
        // values.
        setActivity();
        EventBus.getDefault().register(this);
    }

    public void end() {
        EventBus.getDefault().unregister(this);
    }

    public void transition(NavigationState state) {
        end();
        manager.setNavigationState(state);
    }

    public void navigate() {
        manager.getCurrentActivity().startActivityAndFinish(getActivity());
    }

    private void setActivity() {
        activity = getActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onError(ErrorEvent errorEvent) {

    }

    protected abstract Class<? extends NavigableActivity> getActivity();
}
