/*
 * Describes one network camera: its name, IP, main and sub stream URIs, login, a connection flag
 * and a sound-recording flag. prepareUri builds the stream address to open, preferring the sub
 * stream and embedding the login in it.
 */
package com.ixvilin.movita.servis.model;

public class Camera {
    private String name;
    private String mediaUri;
    private String subUri;
    private String username;
    private String password;
    private boolean isConnected;
    private boolean soundRec;
    private String cameraIp;

    public void setCameraIp(String cameraIp) {
        this.cameraIp = cameraIp;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSoundRec(boolean soundRec) {
        this.soundRec = soundRec;
    }

    public void setSubUri(String subUri) {
        this.subUri = subUri;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public String getSubUri() {
        return subUri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isSoundRec() {
        return soundRec;
    }

    public String getCameraIp() {
        return cameraIp;
    }

    public String prepareUri() {
        String selectedUri = subUri == null ? mediaUri : subUri;
        String credentials = "";
        if (username != null && !username.isEmpty()) {
            credentials += username + ":";
        }
        if (password != null && !password.isEmpty()) {
            credentials += password;
        }
        if (!credentials.isEmpty()) {
            credentials += "@";
            selectedUri = selectedUri.replace("rtsp://", "rtsp://" + credentials);
        }
        return selectedUri;
    }
}
