/*
 * Checks the first screen against stored state. A saved IP fills the splash's field. An edited IP
 * followed by Continue is saved again, disables the button and hands over to AuthActivity while
 * the splash finishes.
 */
package com.ixvilin.movita.servis;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixvilin.movita.servis.activity.AuthActivity;
import com.ixvilin.movita.servis.activity.SplashActivity;
import com.ixvilin.movita.servis.manager.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsStoredIpAndContinueOpensPasswordScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // commit writes at once, before the activity is built, so the splash reads the value while
        // it is being created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(SPManager.IP_K, "10.0.0.7").commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        EditText ip = splash.findViewById(R.id.edit_ip);
        assertEquals("10.0.0.7", ip.getText().toString());
        // With the field filled, the hint still holds the default address.
        assertEquals("192.168.1.1", ip.getHint().toString());

        ip.setText("127.0.0.1");
        Button continueButton = splash.findViewById(R.id.continue_button);
        continueButton.performClick();
        // Runs the work posted by the click, so the next activity's start is recorded before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(continueButton.isEnabled());
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(splash)
                .getString(SPManager.IP_K, null));
        assertEquals(AuthActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
