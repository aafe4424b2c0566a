/*
 * Tracks the current activity, whether the app is in the foreground, and the current navigation
 * state. Activities report their start and stop here. afterSplash enters an AuthState that is
 * given this manager, and toSingleCamera opens the single camera screen from the current activity.
 */
package com.ixvilin.movita.servis.manager;

import android.util.Log;

import com.ixvilin.movita.servis.activity.NavigableActivity;
import com.ixvilin.movita.servis.activity.SingleCameraActivity;
import com.ixvilin.movita.servis.activity.SplashActivity;
import com.ixvilin.movita.servis.manager.states.AuthState;
import com.ixvilin.movita.servis.manager.states.NavigationState;

import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.Use;

@Manager
public class NavigationManager {
    @Use
    private CacheManager cacheManager;
    @Use
    private DataManager dataManager;

    private NavigationState navigationState;
    private boolean foreground;
    private NavigableActivity currentActivity;

    public NavigationManager() {
    }

    public void afterSplash(SplashActivity activity){
        setNavigationState(new AuthState(this));
    }

    public void onStartActivity(NavigableActivity activity){
        currentActivity = activity;
        setForeground(true);
    }

    public void onStopActivity(NavigableActivity activity){
        // Only a stop from the current activity clears foreground. If a newer activity has already
        // started, stopping the older one leaves foreground true.
        if(activity==currentActivity){
            setForeground(false);
        }
    }

    public NavigationState getNavigationState() {
        return navigationState;
    }

    public void setNavigationState(NavigationState navigationState) {
        this.navigationState = navigationState;
        if(navigationState!=null){
            Log.v("NM", navigationState.getClass().getName());
        }
    }

    public NavigableActivity getCurrentActivity(){
        return currentActivity;
    }

    public void toSingleCamera(String uri, String name) {
        // Needs a current activity. The URI and name travel as intent extras under
        // SingleCameraActivity's keys.
        this.getCurrentActivity().startActivity(
                this.getCurrentActivity().newIntent(SingleCameraActivity.class)
                        .putExtra(SingleCameraActivity.URIKEY,uri)
                        .putExtra(SingleCameraActivity.NAMEKEY,name)
        );
    }

    public boolean isForeground() {
        return foreground;
    }

    private void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
