/*
 * Event naming the camera to restart; a null or empty name asks CameraWatchFragment to rebuild all
 * players.
 */
package com.ixvilin.movita.servis.events;

public class RestartCamEvent {
    private String camName;

    public RestartCamEvent(String camName) {
        this.camName = camName;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    public String getCamName() {
        return camName;
    }
}
