/*
 * Wraps one SeatSensorData reading. SeatsFragment subscribes to it as a sticky event, so the last
 * sticky-posted reading reaches it when it registers.
 */
package com.ixvilin.movita.servis.events;

import com.ixvilin.movita.servis.model.SeatSensorData;

public class SeatSensorEvent {
    private SeatSensorData data;

    public SeatSensorEvent(SeatSensorData data) {
        setData(data);
    }

    public SeatSensorData getData() {
        return data;
    }

    public void setData(SeatSensorData data) {
        this.data = data;
    }
}
