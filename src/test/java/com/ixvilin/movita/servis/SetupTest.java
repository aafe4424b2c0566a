/*
 * Drives the setup hub and its camera, seat and device screens after a login with password 1234,
 * checking both the UI and what reached the device. open() clears the device's script log after
 * each screen opens, so later checks on device.scripts() count only what follows. Camera and
 * hotspot actions are checked by the exact command line the device logged and by the toast shown.
 * Seat choices are checked through the device's app data. The last test calls
 * SeatSchema.getGroupPosition directly.
 */
package com.ixvilin.movita.servis;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixvilin.movita.servis.activity.SchemaPreviewActivity;
import com.ixvilin.movita.servis.activity.SetupActivity;
import com.ixvilin.movita.servis.activity.SetupCameraActivity;
import com.ixvilin.movita.servis.activity.SetupDeviceActivity;
import com.ixvilin.movita.servis.activity.SetupSeatActivity;
import com.ixvilin.movita.servis.view.SchemaOption;
import com.ixvilin.movita.servis.view.SeatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.viewgroup.UniformLayout;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

import stubs.device.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setup hub and its three screens, after a login against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private DeviceStandIn device;

    @Before
    public void setUp() {
        device = Flow.reset().setPassword("1234");
    }

    /**
     * Logs in and opens SetupActivity from the navigation drawer.
     */
    private SetupActivity hub() {
        return Flow.drawer(Flow.login(), R.id.nav_setup, SetupActivity.class);
    }

    /**
     * Clicks a hub button, takes the screen it started, and clears the device's script log so that
     * the test's own checks start empty.
     */
    private <T extends android.app.Activity> T open(SetupActivity hub, int button, Class<T> screen) {
        hub.findViewById(button).performClick();
        T opened = Flow.next(hub, screen);
        device.clearScripts();
        return opened;
    }

    @Test
    public void hubButtonsOpenTheThreeSetupScreens() {
        SetupActivity hub = hub();
        open(hub, R.id.button1, SetupCameraActivity.class);
        open(hub, R.id.button2, SetupSeatActivity.class);
        open(hub, R.id.button3, SetupDeviceActivity.class);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first search, the view itself included, for the first view of the given type; returns
     * null when there is none. It reaches a dialog's EditText without knowing its id.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Lets the dialog show, presses its positive button (android.R.id.button1), then idles again
     * so that the work the press started gets run.
     */
    private void confirm() {
        Flow.idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Flow.idle();
    }

    /**
     * Waits until the device has logged exactly script, then until the latest toast equals the
     * given string resource.
     */
    private void awaitScript(String script, SetupCameraActivity screen, int toast) {
        Flow.until(() -> device.scripts().contains(script));
        Flow.until(() -> screen.getString(toast).equals(toast()));
    }

    @Test
    public void cameraSetupRenamesDeletesAndSetsSound() {
        SetupCameraActivity cameras = open(hub(), R.id.button1, SetupCameraActivity.class);
        RecyclerView list = cameras.findViewById(R.id.list);
        // Waiting for position 2 ensures that all three camera rows are laid out.
        Flow.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("cam1", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("192.168.1.101", ((TextView) first.findViewById(R.id.ip)).getText().toString());
        // From the device's data, cam1 is expected tinted green and cam3 red, and cam1's sound
        // recording starts checked.
        assertEquals(android.graphics.Color.GREEN, ((ImageView) first.findViewById(R.id.icon)).getImageTintList().getDefaultColor());
        assertEquals(android.graphics.Color.RED, ((ImageView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon)).getImageTintList().getDefaultColor());
        assertTrue(((SwitchCompat) first.findViewById(R.id.soundRec)).isChecked());

        first.findViewById(R.id.editButton).performClick();
        Flow.idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        // An empty name is rejected: confirming it sends no script.
        find(rename.getWindow().getDecorView(), EditText.class).setText("");
        confirm();
        Flow.idle();
        assertTrue(device.scripts().isEmpty());

        first.findViewById(R.id.editButton).performClick();
        Flow.idle();
        // The name's single quotes are escaped in shell style, each ' becoming '\'' inside the
        // quoted argument, so Front 'A' door arrives as a single argument.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Front 'A' door");
        confirm();
        awaitScript("/root/scripts/cameraNameSet.sh 'cam1' 'Front '\\''A'\\'' door'", cameras, R.string.toast_saved);
        Flow.until(() -> "Front 'A' door".contentEquals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText()));

        // Toasts are reset before each action so that awaitScript cannot match the previous save
        // toast.
        ShadowToast.reset();
        // Toggling cam2's sound switch sends cameraSoundSet with the new value, true.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.soundRec).performClick();
        awaitScript("/root/scripts/cameraSoundSet.sh 'cam2' true", cameras, R.string.toast_saved);

        ShadowToast.reset();
        // Deleting cam3 asks for confirmation, sends cameraDelete and removes the row, leaving 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.deleteButton).performClick();
        confirm();
        awaitScript("/root/scripts/cameraDelete.sh 'cam3'", cameras, R.string.toast_saved);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void cameraSetupReloadsWhenTheDeviceDoesNotSave() {
        SetupCameraActivity cameras = open(hub(), R.id.button1, SetupCameraActivity.class);
        RecyclerView list = cameras.findViewById(R.id.list);
        Flow.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        // The device now answers false, which the screen reports with toast_not_saved; it then
        // reloads, so the deleted row comes back and the count returns to 3.
        device.setScriptAnswer("false");
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.deleteButton).performClick();
        confirm();
        awaitScript("/root/scripts/cameraDelete.sh 'cam3'", cameras, R.string.toast_not_saved);
        Flow.until(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void cameraScanWaitsFortyFiveSecondsThenReloads() {
        SetupCameraActivity cameras = open(hub(), R.id.button1, SetupCameraActivity.class);
        RecyclerView list = cameras.findViewById(R.id.list);
        Flow.until(() -> list.getAdapter().getItemCount() == 3);
        // Adds cam4 to the device's data before the scan, so that the reload after the scan can
        // show a fourth row.
        JsonObject data = device.appData();
        JsonObject found = new JsonObject();
        found.addProperty("name", "cam4");
        data.getAsJsonArray("cameraList").add(found);
        device.setAppData(data);

        shadowOf(cameras).clickMenuItem(R.id.action_scan_cameras);
        // The scan sends searchCamera and shows a waiting dialog.
        Flow.until(() -> device.requests().contains("searchCamera") && ShadowDialog.getLatestDialog() != null);
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());
        // After 44 seconds of main-looper time the dialog is still open; 2 more seconds (46 in
        // all) close it, and the list then reloads with cam4.
        ShadowLooper.idleMainLooper(44, TimeUnit.SECONDS);
        assertTrue(scan.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(scan.isShowing());
        Flow.until(() -> list.getAdapter().getItemCount() == 4);

        // A turn of the phone during a scan brings the dialog back, and it closes at the end.
        shadowOf(cameras).clickMenuItem(R.id.action_scan_cameras);
        Flow.idle();
        // recreate() rebuilds the activity in the middle of a scan; the dialog must show again and
        // still close within 46 seconds.
        cameras.recreate();
        Flow.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        assertFalse(again.isShowing());
    }

    /**
     * Collects the template tiles from the grid; every child is expected to be a SchemaOption,
     * otherwise the cast throws.
     */
    private static List<SchemaOption> tiles(SetupSeatActivity seats) {
        UniformLayout grid = seats.findViewById(R.id.setting_grid);
        List<SchemaOption> tiles = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) tiles.add((SchemaOption) grid.getChildAt(i));
        return tiles;
    }

    /**
     * A tile counts as selected when its background is a plain color equal to colorAccent.
     */
    private static boolean selected(SchemaOption tile) {
        return tile.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) tile.getBackground()).getColor()
                == tile.getResources().getColor(R.color.colorAccent);
    }

    @Test
    public void seatSetupPreviewsAndSavesTheChosenSchema() {
        SetupSeatActivity seats = open(hub(), R.id.button2, SetupSeatActivity.class);
        Switch seatSwitch = seats.findViewById(R.id.seat_sw);
        View grid = seats.findViewById(R.id.setting_grid);
        View save = seats.findViewById(R.id.fab);
        // seatMode starts off in the device's data, so the switch is off and the template grid is
        // hidden.
        assertFalse(seatSwitch.isChecked());
        assertEquals(View.GONE, grid.getVisibility());

        // Turning the switch on shows the grid, which loads two tiles with the first preselected
        // and save enabled.
        seatSwitch.performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        Flow.until(() -> tiles(seats).size() == 2);
        Flow.until(() -> ((ImageView) tiles(seats).get(1).findViewById(R.id.template_option_image)).getDrawable() != null);
        assertTrue(selected(tiles(seats).get(0)));
        assertFalse(selected(tiles(seats).get(1)));
        assertTrue(save.isEnabled());

        // Choosing tile 1 moves the selection to it and opens its preview in
        // SchemaPreviewActivity.
        tiles(seats).get(1).performClick();
        assertTrue(selected(tiles(seats).get(1)));
        assertFalse(selected(tiles(seats).get(0)));
        SchemaPreviewActivity preview = Flow.next(seats, SchemaPreviewActivity.class);
        UniformLayout previewSeats = preview.findViewById(R.id.seatsGrid);
        // The preview grid fills with 16 children; child 2 shows seat number 2 and the two-line
        // label checked below.
        Flow.until(() -> previewSeats.getChildCount() == 16);
        SeatView second = (SeatView) previewSeats.getChildAt(2);
        assertEquals("2", ((TextView) second.findViewById(R.id.seat_number)).getText().toString());
        assertEquals("1.\nCihaz", ((TextView) second.findViewById(R.id.seat_letter)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.seat_number).getVisibility());
        preview.findViewById(R.id.back_button).performClick();
        assertTrue(preview.isFinishing());

        // Saving writes seatMode true and templateId 2 to the device's app data and leaves
        // cameraList at its 3 entries.
        save.performClick();
        Flow.until(() -> "Saved.".equals(toast()));
        assertTrue(device.appData().toString(), device.appData().get("seatMode").getAsBoolean());
        assertEquals(2, device.appData().get("templateId").getAsInt());
        assertEquals(3, device.appData().getAsJsonArray("cameraList").size());
    }

    @Test
    public void seatSaveIsEnabledOnlyWithACompleteChoice() {
        // Without templateId no tile is preselected: save is enabled while the switch is off,
        // turns disabled once seat mode is on, and is enabled again only when a tile is chosen.
        JsonObject data = device.appData();
        data.remove("templateId");
        device.setAppData(data);
        SetupSeatActivity seats = open(hub(), R.id.button2, SetupSeatActivity.class);
        View save = seats.findViewById(R.id.fab);
        assertTrue(save.isEnabled());
        seats.findViewById(R.id.seat_sw).performClick();
        Flow.until(() -> tiles(seats).size() == 2);
        assertFalse(save.isEnabled());
        assertFalse(selected(tiles(seats).get(0)));
        tiles(seats).get(0).performClick();
        assertTrue(save.isEnabled());
    }

    /**
     * Fills both hotspot fields and presses save.
     */
    private static void hotspot(SetupDeviceActivity screen, String name, String password) {
        ((EditText) screen.findViewById(R.id.wifiName)).setText(name);
        ((EditText) screen.findViewById(R.id.wifiPassword)).setText(password);
        screen.findViewById(R.id.save).performClick();
    }

    @Test
    public void deviceSetupChangesTheHotspotAndTheVideoOutput() {
        SetupDeviceActivity screen = open(hub(), R.id.button3, SetupDeviceActivity.class);
        assertEquals("MOVITA_12345", ((EditText) screen.findViewById(R.id.wifiName)).getText().toString());
        assertEquals("movita1234", ((EditText) screen.findViewById(R.id.wifiPassword)).getText().toString());
        SwitchCompat hdmi = screen.findViewById(R.id.hdmi);
        assertTrue(hdmi.isChecked());

        // Going by the toasts, a b is rejected as too short, and my hotspot is rejected for its
        // space; the final count of two scripts shows that neither reached the device.
        hotspot(screen, "a b", "12345678");
        assertEquals(screen.getString(R.string.wifi_name_pass_short), toast());
        hotspot(screen, "my hotspot", "12345678");
        assertEquals(screen.getString(R.string.wifi_name_password_space), toast());
        // The valid pair is sent with the password's quote escaped as '\''.
        hotspot(screen, "hotspot1", "pass'word");
        Flow.until(() -> device.scripts().contains("/root/scripts/wifiHotspotNameChange.sh 'hotspot1' 'pass'\\''word'"));
        Flow.until(() -> screen.getString(R.string.toast_saved).equals(toast()));

        // Unchecking HDMI sends videoOutput.sh AV, and exactly two scripts in all means the
        // rejected hotspot names sent nothing.
        hdmi.performClick();
        Flow.until(() -> device.scripts().contains("/root/scripts/videoOutput.sh AV"));
        assertEquals(2, device.scripts().size());
    }

    @Test
    public void schemaGroupPositionFallsBackToTheFirstGroup() {
        // Gson builds a schema with groups 1 and 2, at positions 0 and 1.
        com.ixvilin.movita.servis.model.SeatSchema schema = new com.google.gson.Gson().fromJson(
                "{\"data\":[{\"group\":1,\"seats\":[1]},{\"group\":2,\"seats\":[1,2]}]}", com.ixvilin.movita.servis.model.SeatSchema.class);
        com.ixvilin.movita.servis.model.AppData config = new com.ixvilin.movita.servis.model.AppData();
        // A fresh AppData is expected at position 1.
        assertEquals(1, schema.getGroupPosition(config));
        // Group 7 is not in the schema, so the lookup falls back to position 0 and sets the
        // config's group to 1, the first group's number; a null group is handled the same way.
        config.setGroup(7);
        assertEquals(0, schema.getGroupPosition(config));
        assertEquals(Integer.valueOf(1), config.getGroup());
        config.setGroup(null);
        assertEquals(0, schema.getGroupPosition(config));
        assertEquals(Integer.valueOf(1), config.getGroup());
        // With a single-group schema and a null group the position is still 0, but the group stays
        // null instead of being set to 4.
        com.ixvilin.movita.servis.model.SeatSchema single = new com.google.gson.Gson().fromJson(
                "{\"data\":[{\"group\":4,\"seats\":[1]}]}", com.ixvilin.movita.servis.model.SeatSchema.class);
        config.setGroup(null);
        assertEquals(0, single.getGroupPosition(config));
        assertNull(config.getGroup());
    }
}
