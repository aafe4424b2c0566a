/*
 * Base for screens that report their start and stop to NavigationManager. When the subclass
 * carries @Subscriber, it also holds an EventBus registration only between onStart and onStop.
 * post sends an ordinary event, while sticky also keeps the event as the latest of its type, which
 * later registrations receive at once.
 */
package com.ixvilin.movita.servis.activity;

import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.manager.NavigationManager;

import org.greenrobot.eventbus.EventBus;
import org.mivaro.and.essentials.activity.BaseActivity;
import org.mivaro.and.essentials.annotations.Use;

public abstract class NavigableActivity extends BaseActivity {
    @Use
    protected NavigationManager navigationManager;

    /**
     * Checked once per instance against the concrete subclass.
     */
    private boolean subscriber = getClass().isAnnotationPresent(Subscriber.class);

    @Override
    protected void onStart() {
        super.onStart();
        if(subscriber){
            EventBus.getDefault().register(this);
        }
        navigationManager.onStartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(subscriber){
            EventBus.getDefault().unregister(this);
        }
        navigationManager.onStopActivity(this);
    }

    protected void post(Object event) {
        EventBus.getDefault().post(event);
    }

    protected void sticky(Object event){
        EventBus.getDefault().postSticky(event);
    }
}
