/*
 * Holds the device configuration in nullable fields: seat and camera modes, the camera list, WiFi
 * client and hotspot credentials, a seat group and template, and the video output. Values are
 * written and read through plain setters and getters. isSetupNeeded combines the modes with the
 * group and template to decide whether the configuration is incomplete. Only group has a starting
 * value; every other field starts null.
 */
package com.ixvilin.movita.servis.model;

import java.util.List;

public class AppData {
    /**
     * The mode flags are Boolean objects, so null means never set, and isSetupNeeded treats null
     * the same as off.
     */
    private Boolean seatMode;
    private Boolean cameraMode;
    private List<Camera> cameraList;
    private String ssid;
    private String wifiPassword;
    /**
     * group starts at 2, so a fresh instance counts as having a group in isSetupNeeded until
     * setGroup(null) is called.
     */
    private Integer group = 2;
    private Boolean wifiAutoConnect;
    private Integer templateId;
    private Boolean firstCamGrow;
    private String wifiHotSpotName;
    private String wifiHotSpotPass;
    private String videoOutput;

    public void setCameraList(List<Camera> cameraList) {
        this.cameraList = cameraList;
    }

    public void setCameraMode(Boolean cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setFirstCamGrow(Boolean firstCamGrow) {
        this.firstCamGrow = firstCamGrow;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public void setSeatMode(Boolean seatMode) {
        this.seatMode = seatMode;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public void setVideoOutput(String videoOutput) {
        this.videoOutput = videoOutput;
    }

    public void setWifiAutoConnect(Boolean wifiAutoConnect) {
        this.wifiAutoConnect = wifiAutoConnect;
    }

    public void setWifiHotSpotName(String wifiHotSpotName) {
        this.wifiHotSpotName = wifiHotSpotName;
    }

    public void setWifiHotSpotPass(String wifiHotSpotPass) {
        this.wifiHotSpotPass = wifiHotSpotPass;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public List<Camera> getCameraList() {
        return cameraList;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public Integer getGroup() {
        return group;
    }

    public Boolean getCameraMode() {
        return cameraMode;
    }

    public Boolean getSeatMode() {
        return seatMode;
    }

    public String getSsid() {
        return ssid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public Boolean getWifiAutoConnect() {
        return wifiAutoConnect;
    }

    public Boolean getFirstCamGrow() {
        return firstCamGrow;
    }

    public String getWifiHotSpotName() {
        return wifiHotSpotName;
    }

    public String getWifiHotSpotPass() {
        return wifiHotSpotPass;
    }

    public String getVideoOutput() {
        return videoOutput;
    }

    /**
     * Setup is needed when seat mode is on but the group or template is missing, or when neither
     * mode is on. For example, seatMode TRUE, group 2 and templateId null gives true, while
     * seatMode null with cameraMode TRUE gives false.
     */
    public boolean isSetupNeeded(){
        return (seatMode == Boolean.TRUE && (group == null || templateId == null))
                || (seatMode != Boolean.TRUE && cameraMode != Boolean.TRUE);
    }
}
