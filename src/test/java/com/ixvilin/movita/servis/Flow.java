package com.ixvilin.movita.servis;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import com.ixvilin.movita.servis.activity.AuthActivity;
import com.ixvilin.movita.servis.activity.MultiCameraActivity;
import com.ixvilin.movita.servis.activity.SplashActivity;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.MovitaManClientServisImpl;
import com.ixvilin.movita.servis.manager.NavigationManager;
import com.ixvilin.movita.servis.manager.SPManager;

import org.greenrobot.eventbus.EventBus;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.device.DeviceStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: the main looper runs while background tasks and sockets answer.
 */
final class Flow {
    @Use
    private NavigationManager navigationManager;
    @Use
    private CacheManager cacheManager;
    @Use
    private SPManager spManager;
    @Use
    private MovitaManClientServisImpl client;

    /** One device stand-in a JVM, like the app's client connection to it. */
    private static DeviceStandIn device;
    /** Activities a test started, closed before the next so they stop listening to the bus. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Flow() {
    }

    /**
     * The managers outlive a test (the injector starts once a JVM): a test starts from no stored
     * password, no sticky events and no navigation state left by another, and the device from its
     * data files.
     */
    static DeviceStandIn reset() {
        if (device == null) {
            try {
                device = new DeviceStandIn().start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ActivityController<?> controller : started) {
            try {
                controller.close();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        started.clear();
        Flow flow = new Flow();
        Injector.inject(flow);
        if (flow.navigationManager.getNavigationState() != null) {
            flow.navigationManager.getNavigationState().end();
            flow.navigationManager.setNavigationState(null);
        }
        flow.cacheManager.setPassword(null);
        flow.cacheManager.setTempAppData(null);
        flow.cacheManager.setTempSchema(null);
        flow.spManager.setAutoConnect(false);
        // A new connection, as a new run of the app would make.
        flow.client.config(null, 0);
        EventBus.getDefault().removeAllStickyEvents();
        return device.reset();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper holds now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another, then creates that one from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Creates, starts and resumes an activity, as the system does for an intent. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Splash screen, IP 127.0.0.1, Continue: the password screen. */
    static AuthActivity passwordScreen() {
        return passwordScreen("127.0.0.1");
    }

    static AuthActivity passwordScreen(String ip) {
        SplashActivity splash = start(SplashActivity.class, null);
        ((EditText) splash.findViewById(R.id.edit_ip)).setText(ip);
        splash.findViewById(R.id.continue_button).performClick();
        return next(splash, AuthActivity.class);
    }

    /** Logs in with password 1234 (set on the device by the caller): the live cameras screen. */
    static MultiCameraActivity login() {
        AuthActivity auth = passwordScreen();
        enter(auth, "1234");
        return next(auth, MultiCameraActivity.class);
    }

    /** Types the password and taps the check button. */
    static void enter(AuthActivity auth, String password) {
        ((EditText) auth.findViewById(R.id.pass_field)).setText(password);
        auth.findViewById(R.id.check_button).performClick();
    }

    /** Chooses a drawer item and opens its screen. */
    static <T extends Activity> T drawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(from, screen);
    }
}
