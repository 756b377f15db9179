package com.banking.mcw;

/**
 * The banking session a mobile cash withdrawal is made in.
 */
public final class MCWSession {

    public final String sessionId;

    public MCWSession(String sessionId) {
        this.sessionId = sessionId;
    }
}
