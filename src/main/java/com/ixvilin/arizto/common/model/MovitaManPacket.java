/*
 * Base routing fields shared by MovitaManRequest and MovitaManResponse: message type, source,
 * source binary, device destination and binary destination. MovitaManClient serializes them
 * through Gson.
 */
package com.ixvilin.arizto.common.model;

/**
 * There are no name annotations, so each field name is its JSON key, and renaming a field changes
 * the wire format.
 */
public class MovitaManPacket {
    private String type;
    private String source;
    private String sourceBin;
    private String deviceDestination;
    private String binaryDestination;

    public void setBinaryDestination(String binaryDestination) {
        this.binaryDestination = binaryDestination;
    }

    public void setDeviceDestination(String deviceDestination) {
        this.deviceDestination = deviceDestination;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceBin(String sourceBin) {
        this.sourceBin = sourceBin;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public String getSourceBin() {
        return sourceBin;
    }

    public String getDeviceDestination() {
        return deviceDestination;
    }

    public String getBinaryDestination() {
        return binaryDestination;
    }

    public String getType() {
        return type;
    }
}
