/*
 * Generic Gson envelope for a GPS server reply: a payload of type T under "ret", plus an error
 * message, error code, client IP, session id and message. @SerializedName maps these to snake_case
 * JSON keys.
 */
package com.ixvilin.arizto.common.model;

import com.google.gson.annotations.SerializedName;

public class GpsServerResponseModel<T> {

    /**
     * T is fixed by the Type the caller passes to Gson, for example a parameterized TypeToken.
     */
    @SerializedName("ret")
    private T ret;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("client_ip")
    private String clientIp;

    /**
     * The key is spelled "sessio_id", so only that JSON key fills sessionId; changing the string
     * changes which field is read.
     */
    @SerializedName("sessio_id")
    private String sessionId;

    @SerializedName("message")
    private String message;

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRet(T ret) {
        this.ret = ret;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public T getRet() {
        return ret;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }
}
