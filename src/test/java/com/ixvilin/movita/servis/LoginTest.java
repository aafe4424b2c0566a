package com.ixvilin.movita.servis;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilin.movita.servis.activity.AuthActivity;
import com.ixvilin.movita.servis.activity.MultiCameraActivity;
import com.ixvilin.movita.servis.activity.SetupActivity;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.manager.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, registration and re-login against the device stand-in, typed in as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private DeviceStandIn device;

    @Use
    private SPManager spManager;
    @Use
    private CacheManager cacheManager;
    @Use
    private DataManager dataManager;
    @Use
    private App app;

    @Before
    public void setUp() {
        device = Flow.reset().setPassword("1234");
        Injector.inject(this);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void rightPasswordRunsScriptsStoresDataAndOpensLiveCameras() throws Exception {
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "1234");

        Flow.next(auth, MultiCameraActivity.class);
        Flow.until(() -> device.scripts().size() >= 2);
        assertTrue(device.scripts().get(0).startsWith("/root/scripts/setDate.sh "));
        assertEquals("/root/scripts/generalControls.sh", device.scripts().get(1));
        Flow.until(() -> spManager.getSerial() != null);
        assertEquals("MVT2019000012345", spManager.getSerial());
        assertEquals("34 ABC 123", spManager.getPlaka());
        assertTrue(spManager.getAppData().contains("cam1"));
    }

    @Test
    public void deviceNeedingSetupOpensSetup() {
        device.setAppData("{\"cameraMode\":false,\"seatMode\":false,\"cameraList\":[]}");
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "1234");
        Flow.next(auth, SetupActivity.class);
    }

    @Test
    public void wrongPasswordShowsWrongPasswordDialog() {
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "9999");
        Flow.until(() -> auth.getString(R.string.pass_check).contentEquals(((TextView) auth.findViewById(R.id.check_button)).getText())
                && auth.findViewById(R.id.check_button).isEnabled());
        assertTrue(dialogMessage().startsWith("Daha önce oluşturmuş olduğunuz şifreyi giriniz."));
        assertNull(shadowOf(auth).peekNextStartedActivity());
    }

    @Test
    public void emptyPasswordShowsToast() {
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "");
        assertEquals(auth.getString(R.string.empty_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(auth.findViewById(R.id.check_button).isEnabled());
    }

    @Test
    public void unreachableDeviceShowsWifiDialog() {
        // Nothing answers on this loopback address: the stand-in listens on 127.0.0.1 only.
        AuthActivity auth = Flow.passwordScreen("127.0.0.2");
        Flow.enter(auth, "1234");
        Flow.until(() -> dialogMessage() != null && dialogMessage().contains("wifiexample1"));
        assertTrue(auth.findViewById(R.id.check_button).isEnabled());
    }

    @Test
    public void storedPasswordIsSentWithoutATap() {
        cacheManager.setPassword("1234");
        AuthActivity auth = Flow.passwordScreen();
        Flow.next(auth, MultiCameraActivity.class);
    }

    @Test
    public void registrationSetsThePasswordWhenBothFieldsMatch() {
        device.setPassword(null);
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "abcd");
        EditText second = auth.findViewById(R.id.pass_field2);
        Flow.until(() -> second.getVisibility() == View.VISIBLE);
        assertEquals(auth.getString(R.string.register), ((TextView) auth.findViewById(R.id.check_button)).getText().toString());

        second.setText("abce");
        auth.findViewById(R.id.check_button).performClick();
        Flow.until(() -> auth.findViewById(R.id.check_button).isEnabled());
        assertNull(device.getPassword());
        assertEquals(View.VISIBLE, second.getVisibility());

        second.setText("abcd");
        auth.findViewById(R.id.check_button).performClick();
        Flow.until(() -> dialogMessage() != null && dialogMessage().startsWith("Şifreniz başarılı bir şekilde kaydedilmiştir."));
        assertEquals("abcd", device.getPassword());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Flow.next(auth, MultiCameraActivity.class);
    }

    @Test
    public void unauthorizedAnswerLaterReturnsToPasswordScreen() {
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "1234");
        MultiCameraActivity live = Flow.next(auth, MultiCameraActivity.class);

        device.setPassword("changed");
        dataManager.loadAppData();
        Flow.next(live, AuthActivity.class);
    }

    @Test
    public void networkErrorWithAutoConnectJoinsTheDeviceNetwork() {
        com.google.gson.JsonObject data = device.appData();
        data.addProperty("ssid", "movita-7");
        data.addProperty("wifiPassword", "pass1234");
        device.setAppData(data);
        AuthActivity auth = Flow.passwordScreen();
        Flow.enter(auth, "1234");
        Flow.next(auth, MultiCameraActivity.class);

        // Back on the splash screen with the phone off the device's network.
        Flow.passwordScreen("127.0.0.2");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Flow.until(() -> !wifi.getConfiguredNetworks().isEmpty());
        WifiConfiguration network = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"movita-7\"", network.SSID);
        assertEquals("\"pass1234\"", network.preSharedKey);
    }
}
