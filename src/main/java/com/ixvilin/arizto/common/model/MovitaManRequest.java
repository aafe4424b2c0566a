/*
 * Request message that adds a password, a request type, a generic data payload and an optional
 * script to the packet fields. The constructors fill in fixed routing values, and source and
 * request return this so calls can be chained.
 */
package com.ixvilin.arizto.common.model;

public class MovitaManRequest<T> extends MovitaManPacket {
    private String password;
    private String requestType;
    private T data;
    private ScriptRequest request;

    public void setData(T data) {
        this.data = data;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRequest(ScriptRequest request) {
        this.request = request;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Leaves every field null; Gson can use it when parsing messages pushed to onMessageReceived.
     */
    public MovitaManRequest() {
    }

    public String getPassword() {
        return password;
    }

    public String getRequestType() {
        return requestType;
    }

    public T getData() {
        return data;
    }

    public ScriptRequest getRequest() {
        return request;
    }

    /**
     * Sets binaryDestination to "MovitaMan" and type to "BLM" for every request built this way.
     */
    public MovitaManRequest(String requestType, String password) {
        setRequestType(requestType);
        setPassword(password);

        setBinaryDestination("MovitaMan");
        setType("BLM");
    }

    public MovitaManRequest(String requestType, String password, T data) {
        this(requestType, password);
        setData(data);
    }

    /**
     * Fills sourceBin, not source, despite the method name.
     */
    public MovitaManRequest<T> source(String source) {
        setSourceBin(source);
        return this;
    }

    public MovitaManRequest<T> request(ScriptRequest r) {
        setRequest(r);
        return this;
    }

    /**
     * Serialized as an object holding only the script field; it has no getter.
     */
    public static class ScriptRequest {
        private String script;

        public ScriptRequest(String script) {
            this.script = script;
        }
    }
}
