/*
 * Starts the Injector right after the platform's own onCreate, which also fills the application's
 * own @Use fields.
 */
package org.mivaro.and.essentials;

import android.app.Application;

public abstract class BaseApplication extends Application {
    @Override
    public void onCreate() {
        // Subclasses that override onCreate must call super, or the Injector never starts and
        // queued inject targets are never filled.
        super.onCreate();
        Injector.start(this);
    }


}
