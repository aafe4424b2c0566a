/*
 * Robolectric tests of the app's Android-side library calls: the device client turning pushed JSON
 * into bus events, a BaseDialog declared by @ADialog, options-menu routing to a fragment, and the
 * fading text change. The test object itself subscribes to the bus for the two event types after
 * the injector fills its client, and it records what arrives in events.
 */
package com.ixvilin.movita.servis;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixvilin.movita.servis.activity.SplashActivity;
import com.ixvilin.movita.servis.events.DataChangedEvent;
import com.ixvilin.movita.servis.events.RestartCamEvent;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.MovitaManClientServisImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.animations.TextChangeWithFade;
import org.mivaro.and.essentials.annotations.ADialog;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.fragment.BaseDialog;
import org.mivaro.java.net.TcpServer;
import org.mivaro.java.net.TcpSocket;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android libraries' public calls, used as their callers would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Use
    private MovitaManClientServisImpl client;

    /**
     * Synchronized because socket pushes arrive on the reader's thread while the test thread reads
     * the list; with no thread mode set, subscribers run on the posting thread.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onDataChanged(DataChangedEvent event) {
        events.add("data-changed");
    }

    @Subscribe
    public void onRestartCam(RestartCamEvent event) {
        events.add("restart " + event.getCamName());
    }

    @Test
    public void pushedMessagesReachTheBusThroughTheDeviceClient() throws Exception {
        Flow.reset();
        Flow.passwordScreen();
        Injector.inject(this);
        EventBus.getDefault().register(this);
        try {
            // Called directly with a null socket, as the reader would call it. The reboot message
            // adds no entry, since only the two subscribed event types append.
            client.onMessageReceived(null, "{\"requestType\":\"data-changed\"}");
            client.onMessageReceived(null, "{\"requestType\":\"restart-cam\",\"data\":\"cam1\"}");
            client.onMessageReceived(null, "{\"requestType\":\"reboot\"}");
            // Checked right after the calls, so these pushes reach the subscribers before
            // onMessageReceived returns.
            assertEquals(List.of("data-changed", "restart cam1"), events);

            // The same pushes over a socket; the reading side closes when the device ends its side.
            try (TcpServer server = new TcpServer(0)) {
                TcpSocket reader = new TcpSocket("127.0.0.1", server.getLocalPort());
                TcpSocket device = server.accept();
                // The client itself listens to the reading socket.
                reader.readForeverAsync(client);
                device.write("{\"requestType\":\"data-changed\"}");
                // The counts include the two direct pushes, so 3 and 4 mean each socket push has
                // arrived.
                Flow.until(() -> events.size() == 3);
                device.write("{\"requestType\":\"restart-cam\",\"data\":\"cam2\"}");
                Flow.until(() -> events.size() == 4);
                assertEquals(List.of("data-changed", "restart cam2"), events.subList(2, 4));
                device.close();
                // Once the device closes its end, the reader disconnects.
                Flow.until(() -> !reader.isConnected());
            }
        } finally {
            // EventBus.getDefault() is shared by the whole JVM, so this object is unregistered
            // even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    @ADialog(layout = R.layout.fragment_scan_camera_progress_dialog)
    public static class ProgressDialog extends BaseDialog {
        @BindView(R.id.progressBar2)
        ProgressBar progressBar;
        @Use
        CacheManager cacheManager;

        @Override
        public AlertDialog.Builder build(AlertDialog.Builder builder) {
            return builder.setTitle("Tarama");
        }
    }

    @Test
    public void baseDialogShowsItsLayoutWithBoundViewsAndInjectedManagers() {
        SplashActivity activity = Flow.start(SplashActivity.class, null);
        // Shown by class and added under its simple class name, which the check below finds.
        DialogFragment shown = activity.showDialog(ProgressDialog.class);
        // Runs the fragment transaction so that the dialog is created and shown.
        ShadowLooper.idleMainLooper();
        ProgressDialog dialog = (ProgressDialog) shown;
        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(dialog.progressBar);
        // The bound field is the very view inside the dialog's layout.
        assertSame(dialog.progressBar, dialog.getDialog().findViewById(R.id.progressBar2));
        assertNotNull(dialog.cacheManager);
        assertSame(dialog, activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
    }

    public static class MenuFragment extends Fragment {
        int chosen;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this call, the fragment gets no options item callbacks.
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            chosen = item.getItemId();
            return true;
        }
    }

    @Test
    public void aMenuItemTheScreenLeavesReachesItsFragment() {
        SplashActivity activity = Flow.start(SplashActivity.class, null);
        MenuFragment fragment = new MenuFragment();
        // commitNow adds the view-less fragment at once, before the click.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "menu").commitNow();
        // The splash does not consume refresh, so the click is passed on to the fragment.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(R.id.refresh, fragment.chosen);
    }

    @Test
    public void textChangeFadesOutSwapsTheTextAndFadesBackIn() {
        SplashActivity activity = Flow.start(SplashActivity.class, null);
        TextView text = activity.findViewById(R.id.continue_button);
        // The 600 ms are split between the two halves: the fade-out lasts 300, and the text stays
        // as it is until the fade-out ends.
        TextChangeWithFade fade = new TextChangeWithFade(text, R.string.ok, 600);
        assertSame(fade, text.getAnimation());
        assertEquals(300, fade.getDuration());
        assertEquals(activity.getString(R.string.continue_text), text.getText().toString());

        // As the view does when the fade-out ends.
        fade.onAnimationEnd(fade);
        assertEquals(activity.getString(R.string.ok), text.getText().toString());
        Animation fadeIn = text.getAnimation();
        // A new AlphaAnimation replaces the finished fade-out for the second half.
        assertTrue(fadeIn instanceof AlphaAnimation && fadeIn != fade);
        assertEquals(300, fadeIn.getDuration());
    }
}
