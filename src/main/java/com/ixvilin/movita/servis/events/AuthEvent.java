/*
 * Event holding three authentication flags. The constructor sets only registered and
 * authenticated, so pending stays false unless setPending is called. EventFactory uses the pairs
 * (false, false), (true, false) and (true, true).
 */
package com.ixvilin.movita.servis.events;

public class AuthEvent {
    private boolean registered;
    private boolean authenticated;
    private boolean pending;

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isPending() {
        return pending;
    }

    public AuthEvent(boolean registered, boolean authenticated) {
        setAuthenticated(authenticated);
        setRegistered(registered);
    }
}
