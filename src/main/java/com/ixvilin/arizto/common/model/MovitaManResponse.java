/*
 * Reply envelope with an error string and a typed response payload.
 */
package com.ixvilin.arizto.common.model;

public class MovitaManResponse<T> extends MovitaManPacket {
    private String error;
    private T response;

    public void setError(String error) {
        this.error = error;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public String getError() {
        return error;
    }

    public T getResponse() {
        return response;
    }

    /**
     * A null or empty error counts as success, so MovitaManClient then returns getResponse().
     */
    public boolean hasError() {
        return error != null && !error.isEmpty();
    }
}
