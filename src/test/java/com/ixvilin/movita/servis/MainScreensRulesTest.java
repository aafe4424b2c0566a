package com.ixvilin.movita.servis;

import android.util.SparseBooleanArray;
import android.view.View;

import com.ixvilin.movita.servis.connection.parser.SeatSensorParser;
import com.ixvilin.movita.servis.model.Camera;
import com.ixvilin.movita.servis.model.SeatSensorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.viewgroup.UniformLayout;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the live screens rest on: camera addresses, sensor messages and the grid layout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensRulesTest {

    @Test
    public void cameraAddressCarriesItsCredentialsAndPrefersTheSubStream() {
        Camera camera = new Camera();
        camera.setMediaUri("rtsp://10.0.0.5/main");
        assertEquals("rtsp://10.0.0.5/main", camera.prepareUri());
        camera.setUsername("admin");
        assertEquals("rtsp://admin:@10.0.0.5/main", camera.prepareUri());
        camera.setPassword("secret");
        camera.setSubUri("rtsp://10.0.0.5/sub");
        assertEquals("rtsp://admin:secret@10.0.0.5/sub", camera.prepareUri());
    }

    @Test
    public void sensorParserReadsSeatCodesAndRejectsBadMessages() {
        SeatSensorParser parser = new SeatSensorParser();
        assertNull(parser.parse("XYZ\n1 10\n"));
        assertNull(parser.parse(""));
        assertNull(parser.parse("BLM1\n1 x\n"));

        SeatSensorData data = parser.parse("BLM1\n1 10\n2 11\n3 0\n\n4 11\n");
        SparseBooleanArray seats = data.getSeatStatus();
        SparseBooleanArray belts = data.getBeltStatus();
        assertEquals(3, seats.size());
        assertTrue(seats.get(1));
        assertFalse(belts.get(1));
        assertTrue(seats.get(2));
        assertTrue(belts.get(2));
        assertFalse(seats.get(3));
        assertFalse(belts.get(3));
    }

    @Test
    public void laterSensorDataMergesIntoEarlier() {
        SeatSensorParser parser = new SeatSensorParser();
        SeatSensorData current = parser.parse("BLM1\n1 10\n2 11\n");
        current.merge(parser.parse("BLM1\n2 0\n5 11\n"));
        assertTrue(current.getSeatStatus().get(1));
        assertFalse(current.getSeatStatus().get(2));
        assertFalse(current.getBeltStatus().get(2));
        assertTrue(current.getSeatStatus().get(5));
        assertTrue(current.getBeltStatus().get(5));
    }

    private static UniformLayout gridOf(int children, int columns, boolean spanFirst) {
        UniformLayout grid = new UniformLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < children; i++) {
            grid.addView(new View(RuntimeEnvironment.getApplication()));
        }
        grid.setColumns(columns);
        grid.setSpanFirst(spanFirst);
        grid.layout(0, 0, 300, 200);
        return grid;
    }

    private static void assertBounds(View view, int left, int top, int right, int bottom) {
        assertEquals(left + "," + top + "," + right + "," + bottom,
                view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom());
    }

    @Test
    public void gridSharesItsAreaOrLetsTheFirstChildSpan() {
        UniformLayout plain = gridOf(3, 2, false);
        assertBounds(plain.getChildAt(0), 0, 0, 150, 100);
        assertBounds(plain.getChildAt(1), 150, 0, 300, 100);
        assertBounds(plain.getChildAt(2), 0, 100, 150, 200);

        UniformLayout spanned = gridOf(3, 2, true);
        assertBounds(spanned.getChildAt(0), 0, 1, 300, 133);
        assertBounds(spanned.getChildAt(1), 0, 133, 150, 199);
        assertBounds(spanned.getChildAt(2), 150, 133, 300, 199);
        // With spacing, the last row still ends inside the view.
        spanned.setSpace(10);
        spanned.layout(0, 0, 300, 210);
        assertBounds(spanned.getChildAt(2), 155, 143, 290, 199);
    }
}
