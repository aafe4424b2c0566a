/*
 * Event that carries one Status object; EventFactory.onStatus builds it, and the setter can
 * replace it.
 */
package com.ixvilin.movita.servis.events;

import com.ixvilin.movita.servis.model.Status;

public class StatusEvent {
    private Status status;

    public StatusEvent(Status status) {
        this.status = status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
