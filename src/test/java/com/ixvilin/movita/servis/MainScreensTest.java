package com.ixvilin.movita.servis;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixvilin.movita.servis.activity.CameraListActivity;
import com.ixvilin.movita.servis.activity.MainActivity;
import com.ixvilin.movita.servis.activity.MultiCameraActivity;
import com.ixvilin.movita.servis.activity.SetupActivity;
import com.ixvilin.movita.servis.activity.SingleCameraActivity;
import com.ixvilin.movita.servis.activity.StatusActivity;
import com.ixvilin.movita.servis.events.EventFactory;
import com.ixvilin.movita.servis.manager.SPManager;
import com.ixvilin.movita.servis.view.SeatView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.viewgroup.UniformLayout;
import org.mivaro.vplayer.VPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import stubs.device.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens after login: drawer, live cameras, one camera, status, the control channel and the
 * live seat sensors, driven against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    private DeviceStandIn device;

    @Use
    private SPManager spManager;

    @Before
    public void setUp() {
        device = Flow.reset().setPassword("1234");
        Injector.inject(this);
    }

    static UniformLayout grid(MultiCameraActivity live) {
        return live.findViewById(R.id.grid_cams);
    }

    static VPlayer player(MultiCameraActivity live, int index) {
        return (VPlayer) grid(live).getChildAt(index);
    }

    static boolean playing(VPlayer player) {
        return player.findViewById(R.id.pauseButton).getVisibility() == View.VISIBLE;
    }

    /** A peer of the device connecting to the phone's port and sending one message. */
    static void send(int port, String message) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(300);
        }
    }

    private static MainActivity select(MainActivity from, int item, Class<? extends MainActivity> screen) {
        MainActivity next = Flow.drawer(from, item, screen);
        assertTrue(from.isFinishing());
        NavigationView checked = next.findViewById(R.id.nav_view);
        assertEquals(item, checked.getCheckedItem().getItemId());
        return next;
    }

    @Test
    public void drawerOpensEachMainScreenWithItsItemChecked() {
        MainActivity screen = Flow.login();
        assertEquals(R.id.nav_multi, ((NavigationView) screen.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        screen = select(screen, R.id.nav_status, StatusActivity.class);
        screen = select(screen, R.id.nav_records, CameraListActivity.class);
        screen = select(screen, R.id.nav_setup, SetupActivity.class);
        select(screen, R.id.nav_multi, MultiCameraActivity.class);
    }

    @Test
    public void liveCamerasPlayOnePlayerPerCameraAndATapOpensIt() {
        MultiCameraActivity live = Flow.login();
        Flow.until(() -> grid(live).getChildCount() == 3 && playing(player(live, 0)) && playing(player(live, 2)));
        assertEquals(3, grid(live).getColumns());
        assertTrue(grid(live).isSpanFirst());
        assertEquals("cam1", player(live, 0).getName());
        assertEquals("rtsp://admin:cam1pass@127.0.0.1:554/cam1", player(live, 0).getUrl());
        assertEquals("cam3", player(live, 2).getName());
        assertEquals("rtsp://127.0.0.1:554/cam3", player(live, 2).getUrl());

        player(live, 1).performClick();
        SingleCameraActivity single = Flow.next(live, SingleCameraActivity.class);
        assertEquals("rtsp://127.0.0.1:554/cam2", single.getIntent().getStringExtra(SingleCameraActivity.URIKEY));
        assertEquals("cam2", single.getIntent().getStringExtra(SingleCameraActivity.NAMEKEY));
    }

    @Test
    public void oneCameraPlaysWhileShownAndReplaysOnItsRestartEvent() {
        ActivityController<SingleCameraActivity> controller = Robolectric.buildActivity(SingleCameraActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SingleCameraActivity.class)
                        .putExtra(SingleCameraActivity.URIKEY, "rtsp://127.0.0.1:554/cam2")
                        .putExtra(SingleCameraActivity.NAMEKEY, "cam2")).setup();
        VPlayer player = controller.get().findViewById(R.id.player);
        Flow.until(() -> playing(player));
        // Paused and played again, it keeps playing.
        player.findViewById(R.id.pauseButton).performClick();
        Flow.until(() -> !playing(player));
        player.findViewById(R.id.playButton).performClick();
        Flow.until(() -> playing(player));
        Flow.idle();
        assertTrue(playing(player));
        // Released and played again on its address, it still reports to the screen.
        player.destroyPlayer();
        player.play();
        player.stop();
        Flow.until(() -> !playing(player));
        player.play();
        Flow.until(() -> playing(player));

        EventBus.getDefault().post(EventFactory.restartCam("cam1"));
        Flow.idle();
        assertTrue(playing(player));
        EventBus.getDefault().post(EventFactory.restartCam("cam2"));
        Flow.until(() -> !playing(player));
        Flow.until(() -> playing(player));

        controller.pause().stop();
        controller.restart().resume();
        Flow.until(() -> playing(player));
        // A screen stopped right after a restart stays stopped.
        EventBus.getDefault().post(EventFactory.restartCam(null));
        controller.pause().stop();
        Flow.until(() -> !playing(player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(playing(player));
    }

    @Test
    public void statusShowsEveryValueTheDeviceReports() {
        MainActivity live = Flow.login();
        Flow.until(() -> spManager.getSerial() != null);
        StatusActivity status = (StatusActivity) select(live, R.id.nav_status, StatusActivity.class);
        TextView internet = status.findViewById(R.id.st_internet);
        Flow.until(() -> status.getString(R.string.connected).contentEquals(internet.getText()));
        assertEquals(status.getString(R.string.available), text(status, R.id.st_gps));
        assertEquals(status.getString(R.string.inserted), text(status, R.id.st_sim));
        assertEquals(status.getString(R.string.inserted), text(status, R.id.st_gps_module));
        assertEquals(status.getString(R.string.not_inserted), text(status, R.id.st_gsm_module));
        assertEquals("41.0082", text(status, R.id.st_lat));
        assertEquals("28.9784", text(status, R.id.st_longitude));
        assertEquals("12.0 GB / 32.0 GB", text(status, R.id.st_record_space));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(1704103200000L)), text(status, R.id.st_last_gps));
        assertEquals("MVT2019000012345", text(status, R.id.serial));
    }

    @Test
    public void recordSpaceTextFollowsWhatTheDeviceGives() {
        StatusActivity status = (StatusActivity) select(Flow.login(), R.id.nav_status, StatusActivity.class);
        Flow.until(() -> "12.0 GB / 32.0 GB".equals(text(status, R.id.st_record_space)));
        com.ixvilin.movita.servis.model.Status values = new com.ixvilin.movita.servis.model.Status();
        values.setRecordSpaceString("7.5");
        status.update(values);
        assertEquals("7.5", text(status, R.id.st_record_space));
        values.setRecordSpaceString(null);
        values.setRecordSpace(5240000);
        status.update(values);
        assertEquals("5 GB", text(status, R.id.st_record_space));
        values.setRecordSpace(0);
        status.update(values);
        assertEquals("120 GB", text(status, R.id.st_record_space));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dataChangedPushReloadsTheDataAndRestartsTheScreen() throws Exception {
        MultiCameraActivity live = Flow.login();
        Flow.until(() -> grid(live).getChildCount() == 3);
        com.google.gson.JsonObject data = device.appData();
        data.getAsJsonArray("cameraList").get(0).getAsJsonObject().addProperty("name", "front");
        device.setAppData(data);

        send(6666, "link http://x/dataChanged\n");
        MultiCameraActivity restarted = Flow.next(live, MultiCameraActivity.class);
        assertTrue(live.isFinishing());
        assertTrue(spManager.getAppData().contains("\"front\""));
        Flow.until(() -> grid(restarted).getChildCount() == 3);
        assertEquals("front", player(restarted, 0).getName());
    }

    @Test
    public void restartCamPushStopsThatCameraAndPlaysItAgain() throws Exception {
        MultiCameraActivity live = Flow.login();
        Flow.until(() -> grid(live).getChildCount() == 3 && playing(player(live, 0)) && playing(player(live, 1)));

        Set<Thread> before = Thread.getAllStackTraces().keySet();
        send(6666, "link http://x/restartCam?camName=cam2\n");
        Flow.until(() -> !playing(player(live, 1)));
        assertTrue(playing(player(live, 0)));
        Flow.until(() -> playing(player(live, 1)));

        // The replay ran on the grid's own threads, which end with the screen.
        Set<Thread> pool = new HashSet<>(Thread.getAllStackTraces().keySet());
        pool.removeAll(before);
        pool.removeIf(thread -> !thread.getName().startsWith("pool-"));
        assertFalse(pool.isEmpty());
        Flow.reset();
        Flow.until(() -> pool.stream().noneMatch(Thread::isAlive));
    }

    private static int seatColour(MultiCameraActivity live, int seatId) {
        UniformLayout seats = live.findViewById(R.id.seatsGrid);
        for (int i = 0; i < seats.getChildCount(); i++) {
            SeatView seat = (SeatView) seats.getChildAt(i);
            if (seat.getSeatId() == seatId) {
                ImageView image = seat.findViewById(R.id.seat_image);
                return shadowOf(image.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no seat " + seatId);
    }

    @Test
    public void seatSensorsColourTheLiveSeatGrid() throws Exception {
        com.google.gson.JsonObject data = device.appData();
        data.addProperty("seatMode", true);
        data.addProperty("group", 1);
        device.setAppData(data);
        MultiCameraActivity first = Flow.login();
        // The schema arrives after the data, and the screen is opened again with it.
        Flow.until(() -> shadowOf(first).peekNextStartedActivity() != null
                || first.findViewById(R.id.seatsGrid) != null && ((UniformLayout) first.findViewById(R.id.seatsGrid)).getChildCount() > 0);
        MultiCameraActivity live = shadowOf(first).peekNextStartedActivity() != null
                ? Flow.next(first, MultiCameraActivity.class) : first;
        UniformLayout seats = live.findViewById(R.id.seatsGrid);
        Flow.until(() -> seats.getChildCount() > 0);
        assertEquals(12, seats.getChildCount());

        send(8890, "BLM01\n1 10\n3 11\n");
        Flow.until(() -> seatColour(live, 3) == R.drawable.seat_green);
        assertEquals(R.drawable.seat_red, seatColour(live, 1));
        assertEquals(R.drawable.seat_unset, seatColour(live, 2));

        send(8890, "BLM01\n2 11\n");
        Flow.until(() -> seatColour(live, 2) == R.drawable.seat_green);
        assertEquals(R.drawable.seat_red, seatColour(live, 1));
    }

    @Test
    public void stoppedPlayersReplayAfterTheDelayOfTheirStopReason() {
        MultiCameraActivity live = Flow.login();
        Flow.until(() -> grid(live).getChildCount() == 3 && playing(player(live, 0))
                && playing(player(live, 1)) && playing(player(live, 2)));
        VPlayer timedOut = player(live, 0);
        VPlayer failed = player(live, 1);
        VPlayer stoppedByUser = player(live, 2);

        stoppedByUser.findViewById(R.id.stopButton).performClick();
        failed.onError();
        long stoppedAt = System.currentTimeMillis();
        Flow.idle();
        assertFalse(playing(failed));
        assertFalse(playing(stoppedByUser));

        // Nothing plays on the stand-in, so the auditor stops the first player with TIMEOUT.
        Flow.until(() -> !playing(timedOut));
        long timedOutAt = System.currentTimeMillis();
        Flow.until(() -> playing(timedOut));
        assertTrue(System.currentTimeMillis() - timedOutAt < 3000);

        Flow.until(() -> playing(failed));
        assertTrue(System.currentTimeMillis() - stoppedAt >= 4500);
        assertFalse(playing(stoppedByUser));
    }
}
