/*
 * Snapshot of device state: internet, GPS fix and SIM flags, GPS and GSM module flags, the last
 * coordinates with the time of the last GPS reading, and recording storage as a number and as
 * display strings. The class has only plain setters and getters, so nothing is computed here and
 * no field depends on another. Each field stays false, zero or null until its setter runs.
 */
package com.ixvilin.movita.servis.model;

public class Status {
    private boolean internet;
    private boolean gps;
    private boolean sim;
    private boolean gpsModuleStatus;
    private boolean gsmModuleStatus;
    /**
     * Both coordinates start at 0, so an unset location reads as 0,0 and cannot be told apart from
     * a real reading at that point.
     */
    private double lat;
    private double lng;
    /**
     * The numeric space and its display string are set separately, and nothing here keeps the two
     * in step.
     */
    private double recordSpace;
    private String recordSpaceString;
    private String recordSizeString;
    private long lastGpsTime;

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public void setGpsModuleStatus(boolean gpsModuleStatus) {
        this.gpsModuleStatus = gpsModuleStatus;
    }

    public void setGsmModuleStatus(boolean gsmModuleStatus) {
        this.gsmModuleStatus = gsmModuleStatus;
    }

    public void setInternet(boolean internet) {
        this.internet = internet;
    }

    public void setLastGpsTime(long lastGpsTime) {
        this.lastGpsTime = lastGpsTime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setRecordSizeString(String recordSizeString) {
        this.recordSizeString = recordSizeString;
    }

    public void setRecordSpace(double recordSpace) {
        this.recordSpace = recordSpace;
    }

    public void setRecordSpaceString(String recordSpaceString) {
        this.recordSpaceString = recordSpaceString;
    }

    public void setSim(boolean sim) {
        this.sim = sim;
    }

    public boolean isInternet() {
        return internet;
    }

    public boolean isGps() {
        return gps;
    }

    public boolean isSim() {
        return sim;
    }

    public boolean isGpsModuleStatus() {
        return gpsModuleStatus;
    }

    public boolean isGsmModuleStatus() {
        return gsmModuleStatus;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getRecordSpace() {
        return recordSpace;
    }

    public String getRecordSpaceString() {
        return recordSpaceString;
    }

    public String getRecordSizeString() {
        return recordSizeString;
    }

    public long getLastGpsTime() {
        return lastGpsTime;
    }
}
