/*
 * Keeps seat occupancy and belt states as boolean maps keyed by int and merges newer readings into
 * them.
 */
package com.ixvilin.movita.servis.model;

import android.util.SparseBooleanArray;

public class SeatSensorData {
    private SparseBooleanArray seatStatus = new SparseBooleanArray();
    private SparseBooleanArray beltStatus = new SparseBooleanArray();

    public SparseBooleanArray getSeatStatus() {
        return seatStatus;
    }

    public void setSeatStatus(SparseBooleanArray seatStatus) {
        this.seatStatus = seatStatus;
    }

    public SparseBooleanArray getBeltStatus() {
        return beltStatus;
    }

    public void setBeltStatus(SparseBooleanArray beltStatus) {
        this.beltStatus = beltStatus;
    }

    /**
     * Copies the other object's entries over these, overwriting equal keys and keeping the rest.
     * The loop runs to the size of the other seat map and reads belt entries at the same indexes.
     */
    public void merge(SeatSensorData seatSensorData){
        for (int i = 0; i< seatSensorData.getSeatStatus().size(); i++){
            seatStatus.put(seatSensorData.seatStatus.keyAt(i), seatSensorData.seatStatus.valueAt(i));
            beltStatus.put(seatSensorData.beltStatus.keyAt(i), seatSensorData.beltStatus.valueAt(i));
        }
    }
}
