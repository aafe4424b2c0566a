/*
 * Pairs a group number with its seat numbers; SeatSchema finds groups by this number.
 */
package com.ixvilin.movita.servis.model;

public class SeatsGroup {
    private Integer group;
    private Integer[] seats;

    public void setGroup(Integer group) {
        this.group = group;
    }

    public void setSeats(Integer[] seats) {
        this.seats = seats;
    }

    public Integer getGroup() {
        return group;
    }

    public Integer[] getSeats() {
        return seats;
    }
}
