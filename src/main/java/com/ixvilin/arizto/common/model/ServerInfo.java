/*
 * Holds server connection details: an RTSP port, a REST base URL and a domain name, with plain
 * getters and setters.
 */
package com.ixvilin.arizto.common.model;

public class ServerInfo {
    /**
     * Stays 0 until setRtspPort is called or a parser fills it.
     */
    private int rtspPort;
    private String restBaseUrl;
    private String domainName;

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setRestBaseUrl(String restBaseUrl) {
        this.restBaseUrl = restBaseUrl;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getRestBaseUrl() {
        return restBaseUrl;
    }

    public int getRtspPort() {
        return rtspPort;
    }
}
